/*
 * Turns player listener callbacks into JSON events sent through the StreamPlayer's eventSink, and
 * updates that player's state from them. The cue, state, track, video-size and error callbacks
 * each build an event with newEvent, fill it and send it. The state and track callbacks also write
 * player fields such as videoFps, hasVideo and the audio and subtitle lists. The error callback
 * sorts the failure into an ErrorCategory from the error code, an HTTP status and any TLS cause,
 * then either posts an HLS retry or passes the failure to handlePlaybackError. A READY state and
 * the j callback both call StreamPlayer.onFirstFrame.
 */
package app.licence2;

import android.os.SystemClock;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.SSLException;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most callbacks wrap their body in try/catch and rethrow through sneakyThrow, because
 * JSONObject.put declares the checked JSONException, which these overrides do not declare.
 */
public final class PlayerEventBridge implements g.m0_2 {

    /**
     * Every callback reads and writes this StreamPlayer and sends events through its eventSink;
     * that object's own field named player is a separate object, the engine used in x.
     */
    public final StreamPlayer player;

    public PlayerEventBridge(StreamPlayer streamPlayer) {
        this.player = streamPlayer;
    }

    /**
     * Sends one cue event whose text joins every entry of cueGroup.a, each mapped by Redactor(10),
     * with " / "; a limit of -1 puts no cap on the count. An empty list returns before any event
     * is built.
     */
    @Override
    public final void s(i.c_2 cueGroup) {
        try {
            if (cueGroup.a.isEmpty()) {
                return;
            }
            String text = CollectionsKt.joinToString(cueGroup.a, " / ", "", "", -1, "...", new Redactor(10));
            StreamPlayer streamPlayer = this.player;
            JSONObject event = streamPlayer.newEvent("cue").put("text", text);
            streamPlayer.eventSink.send(event);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Maps the state code to a name and sends it. For example, 2 sends BUFFERING, and any code
     * outside 1 to 4, such as 5, sends "?".
     */
    @Override
    public final void x(int playbackState) {
        try {
            String state;
            switch (playbackState) {
                case 1: state = "IDLE"; break;
                case 2: state = "BUFFERING"; break;
                case 3: state = "READY"; break;
                case 4: state = "ENDED"; break;
                default: state = "?"; break;
            }
            StreamPlayer streamPlayer = this.player;
            JSONObject event = streamPlayer.newEvent("state").put("state", state);
            // elapsedRealtime is a monotonic clock, so ms is unaffected by wall-clock changes.
            event.put("ms", SystemClock.elapsedRealtime() - streamPlayer.loadStartMs);
            streamPlayer.eventSink.send(event);
            // While firstFrameDone is unset, a READY state checks the engine and skips this step
            // when it is null. It calls onFirstFrame with true only when the engine's check with 2
            // is false and its check with 1 is true.
            if (playbackState == 3 && !streamPlayer.firstFrameDone) {
                n.e0_2 engine = streamPlayer.player;
                if (engine != null) {
                    engine.G();
                    if (!engine.e0.i.d.a(2)) {
                        engine.G();
                        if (engine.e0.i.d.a(1)) {
                            StreamPlayer.onFirstFrame(streamPlayer, true);
                        }
                    }
                }
            }
            // An ENDED state on a live stream with a URL goes to handlePlaybackError as an UNKNOWN
            // failure with the reason "ended".
            if (playbackState == 4 && streamPlayer.live) {
                if (streamPlayer.url != null) {
                    streamPlayer.handlePlaybackError(new a0.PlaybackFailure(ErrorCategory.UNKNOWN, true, null, null), "ended");
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rebuilds the audio and subtitle lists from every group in tracks.a, stores them on the
     * player, applies the selection and sends one tracks event. Group type 1 feeds audio, 2 feeds
     * video and 3 feeds text; any other type is skipped.
     */
    @Override
    public final void A(g.a1_2 tracks) {
        try {
            ArrayList audioList = new ArrayList();
            ArrayList textList = new ArrayList();
            JSONArray audioArr = new JSONArray();
            JSONArray textArr = new JSONArray();
            boolean anyAudioSupported = false;
            int videoCount = 0;
            boolean anyVideoSupported = false;
            JSONObject primaryVideo = null;
            t1.c0_2 it = tracks.a.listIterator(0);
            while (it.hasNext()) {
                g.z0_2 group = (g.z0_2) it.next();
                g.u0_2 trackGroup = group.b;
                boolean[] selected = group.e;
                int trackCount = group.a;
                for (int j = 0; j < trackCount; j++) {
                    g.r_2 format = trackGroup.d[j];
                    String lang = format.d;
                    int type = trackGroup.c;
                    String codecs = format.k;
                    String mime = format.n;
                    String label = format.b;
                    float frameRate = format.y;
                    if (type == 1) {
                        audioList.add(new Pair(group, j));
                        if (group.a(j)) {
                            anyAudioSupported = true;
                        }
                        // "i" is the track's position in audioList, counted across groups, so it
                        // matches the list handed to the player. Two audio groups of two tracks
                        // each give i 0, 1, 2, 3. A null lang, mime, codecs or label is sent as an
                        // empty string.
                        audioArr.put(new JSONObject().put("i", audioList.size() - 1).put("lang", lang == null ? "" : lang).put("mime", mime == null ? "" : mime).put("codecs", codecs == null ? "" : codecs).put("ch", format.F).put("label", label == null ? "" : label).put("supported", group.a(j)).put("selected", selected[j]));
                    } else if (type == 2) {
                        videoCount++;
                        if (group.a(j)) anyVideoSupported = true;
                        // The first video track fills primaryVideo and any later selected track
                        // replaces it. For tracks [unselected, selected, selected], the third one
                        // is reported.
                        if (primaryVideo == null || selected[j]) {
                            // Only a selected track with a positive frame rate updates videoFps and
                            // the frame-rate controller's declaredFps. A zero or unknown rate leaves
                            // both unchanged.
                            if (selected[j] && frameRate > 0.0f) {
                                StreamPlayer streamPlayer = this.player;
                                streamPlayer.videoFps = frameRate;
                                SelfDefenceController afr = streamPlayer.frameRate;
                                if (frameRate > 0.0f) {
                                    afr.declaredFps = frameRate;
                                }
                            }
                            primaryVideo = new JSONObject().put("mime", mime == null ? "" : mime).put("codecs", codecs == null ? "" : codecs).put("w", format.u).put("h", format.v).put("fps", frameRate).put("bitrate", format.j_3).put("supported", group.a(j));
                        }
                    } else if (type == 3) {
                        textList.add(new Pair(group, j));
                        // Text tracks keep their own "i" count in textList, starting at 0
                        // separately from the audio indices.
                        textArr.put(new JSONObject().put("i", textList.size() - 1).put("lang", lang == null ? "" : lang).put("mime", mime == null ? "" : mime).put("label", label == null ? "" : label).put("selected", selected[j]));
                    }
                }
            }
            StreamPlayer player = this.player;
            player.hasVideo = tracks.a(2);
            player.audioTracks = audioList;
            player.subtitleTracks = textList;
            // The new lists are stored before applyTrackSelection runs, so the selection works on
            // the tracks just reported.
            player.applyTrackSelection();
            // The counts include every audio and video track found, supported or not. audioOk and
            // videoOk are true if at least one track of that type passed group.a(j).
            JSONObject summary = new JSONObject().put("audio", audioList.size()).put("audioOk", anyAudioSupported).put("video", videoCount).put("videoOk", anyVideoSupported);
            // JSONObject.NULL keeps the video key present when there is no video track; putting a
            // plain null would remove the key.
            player.eventSink.send(player.newEvent("tracks").put("audio", audioArr).put("text", textArr).put("video", primaryVideo == null ? JSONObject.NULL : primaryVideo).put("summary", summary));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores the new size and pixel ratio on the player, re-runs the layout and sends a videoSize
     * event.
     */
    @Override
    public final void a(g.e1_2 videoSize) {
        try {
            StreamPlayer streamPlayer = this.player;
            int width = videoSize.a;
            streamPlayer.videoWidth = width;
            int height = streamPlayer.videoHeight = videoSize.b;
            float pixelRatio = videoSize.c;
            // A zero or negative ratio falls back to 1.0, so 1920 by 1080 with a ratio of 0 is
            // sent with par 1.0; updateLayout runs after all three fields are written.
            streamPlayer.pixelAspectRatio = pixelRatio > 0.0f ? pixelRatio : 1.0f;
            streamPlayer.updateLayout();
            JSONObject event = streamPlayer.newEvent("videoSize").put("w", width).put("h", height).put("par", streamPlayer.pixelAspectRatio);
            streamPlayer.eventSink.send(event);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Classifies the error into a PlaybackFailure and sends an error event. It then posts an HLS
     * retry, calls handlePlaybackError or does nothing.
     */
    @Override
    public final void b(g.j0 error) {
        try {
            a0.PlaybackFailure failure;
            int errorCode = error.e;
            Integer httpStatus = null;
            Throwable throwable = error;
            int depth = 0;
            // Walks the cause chain from error itself through at most 8 throwables (depth 0 to 7).
            // The first l.u_2 found supplies httpStatus from its g field; otherwise httpStatus
            // stays null. The depth cap also ends the walk on a cyclic chain.
            while (throwable != null) {
                int nextDepth = depth + 1;
                if (depth >= 8) {
                    break;
                }
                if (throwable instanceof l.u_2) {
                    httpStatus = ((l.u_2) throwable).g;
                    break;
                } else {
                    throwable = throwable.getCause();
                    depth = nextDepth;
                }
            }
            StreamPlayer player = this.player;
            boolean networkUp = player.networkUp;
            // cause starts at the direct cause, so the TLS search never tests error itself.
            Throwable cause = error.getCause();
            // Only connection-level IO errors are checked for a TLS cause in the chain.
            switch (errorCode) {
                case 2000:
                case 2001:
                case 2002: {
                    Throwable tlsCause = null;
                    Throwable prev = cause;
                    int tlsDepth = 0;
                    // Tests at most 8 throwables and stops early when getCause returns null or the
                    // same object. For example, a 2001 error whose cause wraps an
                    // SSLHandshakeException yields that exception, since it subclasses
                    // SSLException.
                    while (prev != null && tlsDepth < 8) {
                        if ((prev instanceof SSLException) || (prev instanceof CertificateException)) {
                            tlsCause = prev;
                            break;
                        }
                        Throwable parent = prev.getCause();
                        prev = parent != null && parent != prev ? parent : null;
                        tlsDepth++;
                    }
                    // From here on, cause is non-null only when an SSLException or
                    // CertificateException was found under a 2000–2002 error. It drives the TLS
                    // branch below.
                    cause = tlsCause;
                    break;
                }
                default:
                    cause = null;
                    break;
            }
            // A TLS cause overrides the code switch, so such a 2001 error becomes TLS rather than
            // NETWORK_DOWN or PROVIDER_UNREACHABLE.
            if (cause != null) {
                failure = new a0.PlaybackFailure(ErrorCategory.TLS, true, 1, NetworkUtils.classifyTlsError(cause));
            } else {
                switch (errorCode) {
                    case 1002:
                        failure = new a0.PlaybackFailure(ErrorCategory.UNKNOWN, true, null, null);
                        break;
                    case 1003:
                    case 2000:
                    case 2001:
                    case 2002:
                        // The same IO codes are split by player.networkUp: PROVIDER_UNREACHABLE when
                        // it is set, NETWORK_DOWN otherwise.
                        failure = new a0.PlaybackFailure(networkUp ? ErrorCategory.PROVIDER_UNREACHABLE : ErrorCategory.NETWORK_DOWN, true, null, null);
                        break;
                    case 2003:
                    case 2008:
                    case 3001:
                    case 3002:
                        failure = new a0.PlaybackFailure(ErrorCategory.PROVIDER_HTTP, true, null, null);
                        break;
                    // A bad HTTP status is split by httpStatus: 404 or 410 give NOT_FOUND, 401,
                    // 403 or 407 give PROVIDER_REFUSED, and any other status or none, such as 500,
                    // gives PROVIDER_HTTP.
                    case 2004:
                        if (httpStatus == null || httpStatus.intValue() != 404) {
                            if (httpStatus == null || httpStatus.intValue() != 410) {
                                if (httpStatus == null || httpStatus.intValue() != 401) {
                                    if (httpStatus == null || httpStatus.intValue() != 403) {
                                        if (httpStatus == null || httpStatus.intValue() != 407) {
                                            failure = new a0.PlaybackFailure(ErrorCategory.PROVIDER_HTTP, true, null, null);
                                        } else failure = new a0.PlaybackFailure(ErrorCategory.PROVIDER_REFUSED, true, 2, null);
                                    } else failure = new a0.PlaybackFailure(ErrorCategory.PROVIDER_REFUSED, true, 2, null);
                                } else failure = new a0.PlaybackFailure(ErrorCategory.PROVIDER_REFUSED, true, 2, null);
                            } else failure = new a0.PlaybackFailure(ErrorCategory.NOT_FOUND, true, 1, null);
                        } else failure = new a0.PlaybackFailure(ErrorCategory.NOT_FOUND, true, 1, null);
                        break;
                    case 2005:
                        failure = new a0.PlaybackFailure(ErrorCategory.NOT_FOUND, true, 1, null);
                        break;
                    case 2006:
                    case 2007:
                        failure = new a0.PlaybackFailure(ErrorCategory.UNKNOWN, false, null, null);
                        break;
                    case 3003:
                    case 3004:
                    case 4004:
                    case 4005:
                        failure = new a0.PlaybackFailure(ErrorCategory.FORMAT_UNSUPPORTED, false, null, null);
                        break;
                    case 4001:
                    case 4002:
                    case 4003:
                    case 5001:
                    case 5002:
                        failure = new a0.PlaybackFailure(ErrorCategory.DECODER, true, 2, null);
                        break;
                    // Codes with no case here, including 1000, 4006, 5003 and every negative code,
                    // become an UNKNOWN failure.
                    default:
                        failure = new a0.PlaybackFailure(ErrorCategory.UNKNOWN, true, null, null);
                        break;
                }
            }
            // The event's cat and tls are read from failure, so they match the failure passed to
            // handlePlaybackError later.
            String tls = failure.tls;
            ErrorCategory category = failure.category;
            JSONObject event = player.newEvent("error");
            String codeName;
            // codeName only labels the event. Codes named here but absent from the switch above,
            // such as -3 or 6004, are still classified UNKNOWN.
            switch (errorCode) {
                case -110: codeName = "ERROR_CODE_CONTENT_ALREADY_PLAYING"; break;
                case -109: codeName = "ERROR_CODE_END_OF_PLAYLIST"; break;
                case -108: codeName = "ERROR_CODE_SETUP_REQUIRED"; break;
                case -107: codeName = "ERROR_CODE_SKIP_LIMIT_REACHED"; break;
                case -106: codeName = "ERROR_CODE_NOT_AVAILABLE_IN_REGION"; break;
                case -105: codeName = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED"; break;
                case -104: codeName = "ERROR_CODE_CONCURRENT_STREAM_LIMIT"; break;
                case -103: codeName = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED"; break;
                case -102: codeName = "ERROR_CODE_AUTHENTICATION_EXPIRED"; break;
                case -100: codeName = "ERROR_CODE_DISCONNECTED"; break;
                case -6: codeName = "ERROR_CODE_NOT_SUPPORTED"; break;
                case -4: codeName = "ERROR_CODE_PERMISSION_DENIED"; break;
                case -3: codeName = "ERROR_CODE_BAD_VALUE"; break;
                case -2: codeName = "ERROR_CODE_INVALID_STATE"; break;
                case 1000: codeName = "ERROR_CODE_UNSPECIFIED"; break;
                case 1001: codeName = "ERROR_CODE_REMOTE_ERROR"; break;
                case 1002: codeName = "ERROR_CODE_BEHIND_LIVE_WINDOW"; break;
                case 1003: codeName = "ERROR_CODE_TIMEOUT"; break;
                case 1004: codeName = "ERROR_CODE_FAILED_RUNTIME_CHECK"; break;
                case 2000: codeName = "ERROR_CODE_IO_UNSPECIFIED"; break;
                case 2001: codeName = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"; break;
                case 2002: codeName = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"; break;
                case 2003: codeName = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE"; break;
                case 2004: codeName = "ERROR_CODE_IO_BAD_HTTP_STATUS"; break;
                case 2005: codeName = "ERROR_CODE_IO_FILE_NOT_FOUND"; break;
                case 2006: codeName = "ERROR_CODE_IO_NO_PERMISSION"; break;
                case 2007: codeName = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED"; break;
                case 2008: codeName = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE"; break;
                case 3001: codeName = "ERROR_CODE_PARSING_CONTAINER_MALFORMED"; break;
                case 3002: codeName = "ERROR_CODE_PARSING_MANIFEST_MALFORMED"; break;
                case 3003: codeName = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"; break;
                case 3004: codeName = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED"; break;
                case 4001: codeName = "ERROR_CODE_DECODER_INIT_FAILED"; break;
                case 4002: codeName = "ERROR_CODE_DECODER_QUERY_FAILED"; break;
                case 4003: codeName = "ERROR_CODE_DECODING_FAILED"; break;
                case 4004: codeName = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES"; break;
                case 4005: codeName = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED"; break;
                case 4006: codeName = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED"; break;
                case 5001: codeName = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED"; break;
                case 5002: codeName = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED"; break;
                case 5003: codeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED"; break;
                case 5004: codeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED"; break;
                case 6000: codeName = "ERROR_CODE_DRM_UNSPECIFIED"; break;
                case 6001: codeName = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED"; break;
                case 6002: codeName = "ERROR_CODE_DRM_PROVISIONING_FAILED"; break;
                case 6003: codeName = "ERROR_CODE_DRM_CONTENT_ERROR"; break;
                case 6004: codeName = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED"; break;
                case 6005: codeName = "ERROR_CODE_DRM_DISALLOWED_OPERATION"; break;
                case 6006: codeName = "ERROR_CODE_DRM_SYSTEM_ERROR"; break;
                case 6007: codeName = "ERROR_CODE_DRM_DEVICE_REVOKED"; break;
                case 6008: codeName = "ERROR_CODE_DRM_LICENSE_EXPIRED"; break;
                case 7000: codeName = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED"; break;
                case 7001: codeName = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED"; break;
                default:
                    // Unlisted codes are labelled by size: 1000000 and above as "custom error
                    // code", anything else, such as -101 or 1005, as "invalid error code".
                    codeName = errorCode >= 1000000 ? "custom error code" : "invalid error code";
                    break;
            }
            event.put("code", codeName);
            event.put("num", errorCode);
            event.put("cat", category.name);
            // Both message texts go through UrlRedactor.redact. cause uses only the direct cause's
            // message, and its input is null when error has no cause.
            event.put("msg", UrlRedactor.redact(error.getMessage()));
            Throwable directCause = error.getCause();
            String redactedCause = UrlRedactor.redact(directCause != null ? directCause.getMessage() : null);
            event.put("cause", redactedCause);
            event.put("ms", SystemClock.elapsedRealtime() - player.loadStartMs);
            // http and tls are added only when present, so the event omits those keys instead of
            // carrying nulls.
            if (httpStatus != null) {
                event.put("http", httpStatus.intValue());
            }
            if (tls != null) {
                event.put("tls", tls);
            }
            player.eventSink.send(event);
            // The event is already sent; what follows only chooses a recovery path, and with no
            // URL nothing more happens.
            String s = player.url;
            if (s != null) {
                // forceHls is set when this retry is taken, so while it stays set a later 3003
                // error skips this block.
                if (!player.forceHls) {
                    if (!player.request.hls) {
                        if (errorCode == 3003) {
                            // The URL is passed through l2.e_2.w0 with '?' and then with '#',
                            // lowercased and cut to the text after its last '/'.
                            String lowerCase = l2.e_2.w0(l2.e_2.w0(s, '?'), '#').toLowerCase(Locale.ROOT);
                            String s8 = StringsKt.substringAfterLast(lowerCase, '/', lowerCase);
                            int idx = StringsKt.lastIndexOf(s8, '.', StringsKt.getLastIndex(s8), false);
                            // The extension is whatever follows the last '.' in that segment.
                            // index.php gives php, channel.ts gives ts, and live, having no dot,
                            // gives an empty string.
                            String ext = idx >= 0 ? s8.substring(idx + 1) : "";
                            // A URL without a media extension (or a script endpoint) is retried as HLS.
                            if (ext.length() == 0 || ext.equals("php") || ext.equals("asp") || ext.equals("aspx") || ext.equals("cgi")) {
                                player.forceHls = true;
                                // cancelReconnect runs before the RetryTask is posted, and the
                                // return skips handlePlaybackError, so this error takes only the
                                // HLS retry path.
                                player.cancelReconnect();
                                player.handler.post(new RetryTask(player, 2));
                                return;
                            }
                        }
                    }
                }
                // A stream that is neither live nor seekable stops here; the error event was sent,
                // but handlePlaybackError is not called.
                if (!player.live) {
                    if (!player.seekable) {
                        return;
                    }
                }
                player.handlePlaybackError(failure, "error");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reports the first frame with false, unlike the READY path in x, which passes true, and then
     * calls scheduleFrame.
     */
    @Override
    public final void j() {
        StreamPlayer.onFirstFrame(this.player, false);
        this.player.scheduleFrame();
    }

    // Rethrows checked JSON exceptions from listener callbacks without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
