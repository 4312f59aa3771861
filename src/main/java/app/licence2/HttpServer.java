/*
 * Handles the byte-level side of a small HTTP/1.1 server over plain sockets. readHeaders gathers
 * input up to the blank line that ends the header block and returns the head together with any
 * bytes read past it. readBody collects exactly a given number of body bytes, and writeResponse
 * sends one response in a single write. Both readers take an absolute System.nanoTime deadline and
 * return null on timeout, early end of stream or over-long input rather than throwing. The port,
 * serverSocket and executor fields hold the running state, which stop clears under the object's
 * lock.
 */
package app.licence2;

import app.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * Port -1 means not running; the constructor and stop both set it.
 */
public final class HttpServer {
   public final RequestHandler requestHandler;
   public final Function0 onFailure;
   public final Function1 socketFactory;
   public final AtomicInteger activeConnections;
   public volatile int port;
   public ServerSocket serverSocket;
   public ExecutorService executor;

   public static HttpResponse notFound() {
      return new HttpResponse(404, "text/plain; charset=utf-8", new byte[0]);
   }

   public HttpServer(InetAddress address, RequestHandler requestHandler, ActionTask onFailure) {
      super();
      this.requestHandler = requestHandler;
      this.onFailure = onFailure;
      this.socketFactory = new a1.e_2(28);
      this.activeConnections = new AtomicInteger(0);
      this.port = -1;
   }

   /**
    * Counts the initial bytes toward total and reads only the rest, at most 2048 bytes per call.
    * For total 5000 with 1000 initial bytes, reads ask for 2048, 2048 and then 904, so the result
    * never exceeds total. Returns null when initial alone is longer than total, when the deadline
    * passes, or when the stream ends first.
    */
   public static byte[] readBody(InputStream inStream, byte[] initial, int total, long deadlineNanos) throws IOException {
      if (initial.length > total) {
         return null;
      } else {
         ByteArrayOutputStream output = new ByteArrayOutputStream(total);
         output.write(initial);
         byte[] chunk = new byte[2048];

         while(output.size() < total) {
            // The deadline is checked only between reads, so it does not cut short a read that
            // blocks.
            if (System.nanoTime() > deadlineNanos) {
               return null;
            }

            int count = inStream.read(chunk, 0, Math.min(2048, total - output.size()));
            if (count < 0) {
               return null;
            }

            output.write(chunk, 0, count);
         }

         return output.toByteArray();
      }
   }

   /**
    * Gives up once 8192 bytes are buffered without the terminator. The check runs before each read
    * of up to 1024 bytes, so the buffer can reach 9215 bytes. ISO-8859-1 maps every byte to one
    * char, and the CRLF CRLF itself goes into neither half of the pair.
    */
   public static Pair readHeaders(InputStream inStream, long deadlineNanos) throws IOException {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] chunk = new byte[1024];

      int count;
      while(output.size() < 8192 && System.nanoTime() <= deadlineNanos && (count = inStream.read(chunk)) >= 0) {
         output.write(chunk, 0, count);
         byte[] data = output.toByteArray();
         Intrinsics.checkNotNull(data);

         // position of the CRLF CRLF that ends the header block
         int index;
         search: {
            // The whole buffer is rescanned after each read, so a terminator split across two
            // reads is still found.
            for(int i = 0; i <= data.length - 4; ++i) {
               if (data[i] == 13 && data[i + 1] == 10 && data[i + 2] == 13 && data[i + 3] == 10) {
                  index = i;
                  break search;
               }
            }

            index = -1;
         }

         if (index >= 0) {
            String head = new String(data, 0, index, Charsets.ISO_8859_1);
            int restStart = index + 4;
            int restEnd = data.length;
            byte[] rest = ArraysKt.copyOfRange(data, restStart, restEnd);
            return new Pair(head, rest);
         }
      }

      return null;
   }

   /**
    * A close error is swallowed so the executor is still shut down. shutdownNow interrupts running
    * tasks and drops queued ones.
    */
   public final synchronized void stop() {
      this.port = -1;

      try {
         ServerSocket serverSocket = this.serverSocket;
         if (serverSocket != null) {
            serverSocket.close();
         }
      } catch (Exception ignored) {
      }

      this.serverSocket = null;
      ExecutorService executor = this.executor;
      if (executor != null) {
         executor.shutdownNow();
      }

      this.executor = null;
   }

   public static void writeResponse(Socket client, HttpResponse response) throws IOException {
      OutputStream out = client.getOutputStream();
      int status = response.status;
      String contentType = response.contentType;
      byte[] payload = response.body;
      Intrinsics.checkNotNullParameter(payload, "body");
      StringBuilder sb = new StringBuilder();
      // Only 200 gets OK; every other status is sent with the reason Not Found.
      String reason = status == 200 ? "OK" : "Not Found";
      sb.append("HTTP/1.1 " + status + " " + reason + "\r\n");
      sb.append("Content-Type: " + contentType + "\r\n");
      sb.append("Content-Length: " + payload.length + "\r\n");
      String headerTail = "Connection: close\r\n" + "Cache-Control: no-store\r\n" + "Referrer-Policy: no-referrer\r\n" + "X-Content-Type-Options: nosniff\r\n" + "Content-Security-Policy: default-src 'none'; script-src 'self'; style-src 'unsafe-inline'; font-src 'self'; connect-src 'self'; base-uri 'none'; form-action 'none'\r\n" + "\r\n";
      sb.append(headerTail);
      String header = sb.toString();
      Intrinsics.checkNotNullExpressionValue(header, "toString(...)");
      byte[] bytes = header.getBytes(Charsets.US_ASCII);
      Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
      bytes = ArraysKt.plus(bytes, payload);
      out.write(bytes);
      out.flush();
   }
}
