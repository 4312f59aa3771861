/*
 * Acts as a one-argument function whose behaviour depends on mode. Mode 0 writes text as the id
 * and "bad" as the result into a given JSONObject. Any other mode treats the argument as a regex
 * match over text and masks the matched string. It splits the string on the separator captured by
 * group 1, upper-cases the first three pieces, shows later pieces as ** and joins them all with
 * colons. Every exception, checked ones included, leaves invoke unchanged through rethrow.
 */
package app.licence2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;
import org.json.JSONObject;

public final class ResponseTransform implements Function1 {
   public final int mode;
   public final String text;

   public ResponseTransform(int mode, String text) {
      this.mode = mode;
      this.text = text;
   }

   @Override
   public Object invoke(Object value) {
      try {
         switch(this.mode) {
         case 0:
            JSONObject body = (JSONObject)value;
            Intrinsics.checkNotNullParameter(body, "$this$boxPost");
            body.put("id", this.text).put("result", "bad");
            return Unit.INSTANCE;
         default:
            MatchResult match = (MatchResult)value;
            Intrinsics.checkNotNullParameter(match, "m");
            String separator = match.getGroupValues().get(1);
            String matched = match.getValue();
            Intrinsics.checkNotNullExpressionValue(matched, "group(...)");
            // Limit 0 means no limit: for "aa-bb-cc-dd" with separator "-" the parts are aa, bb,
            // cc and dd, and the output is AA:BB:CC:**.
            List parts = StringsKt.split(matched, (new String[]{separator}), false, 0);
            String prefix = "";
            // Needs seven or more parts, a first part of ac in any case, and an m or M just before
            // the match. The first part is then kept as written, with its separator, as a prefix
            // and is left out of the masking count.
            if (parts.size() >= 7 && StringsKt.equals((String)parts.get(0), "ac", true) && match.getRange().getFirst() > 0) {
               int lastLetterPos = match.getRange().getFirst() - 1;
               // charAt throws if text is shorter than this position.
               char letter = this.text.charAt(lastLetterPos);
               if (Character.toLowerCase(letter) == 'm') {
                  prefix = "" + parts.get(0) + separator;
                  parts = CollectionsKt.drop(parts, 1);
               }
            }

            // the first three parts stay readable, the rest are masked
            Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
            int index = 0;
            Iterator iterator = parts.iterator();

            while(iterator.hasNext()) {
               Object item = iterator.next();
               int current = index++;
               if (current < 0) {
                  throw new ArithmeticException("Index overflow has happened.");
               }

               String piece = (String)item;
               String part;
               if (current < 3) {
                  part = piece.toUpperCase(Locale.ROOT);
                  Intrinsics.checkNotNullExpressionValue(part, "toUpperCase(...)");
               } else {
                  part = "**";
               }

               destination.add(part);
            }

            List result = (List)destination;
            // Limit -1 disables truncation, so the "..." marker is never used.
            return prefix + CollectionsKt.joinToString(result, ":", "", "", -1, "...", null);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows checked exceptions such as JSONException without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the original Throwable is thrown as is; the
      // return type only lets callers write throw.
      throw (T) thrown;
   }
}
