/*
 * Runs one licence bridge command as a no-argument task. The kind field picks a branch, and within
 * kinds 1 and 3 the command's name picks the request. Most paths end by handing one reply to
 * bridge.bridgeOut; an unknown name under kind 3 sends nothing. Kinds 0, 4, 5 and any other number
 * reply with bridge.denied, and kind 2 replies with a fixed failure. Most server calls follow one
 * pattern: load the SessionPayload from LicenseManager, build a JSON body with deviceId and a
 * counter, sign it with sign2 and post it with postToServers, then map a null result, a non-200
 * status or a bad body to an error code. Any throwable leaving a branch is rethrown unchanged.
 */
package app.licence2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import result.CallResult;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import licensing.SyncResult;

/**
 * Implementing Function0 lets callers run the task through invoke, which returns Unit.INSTANCE or
 * throws.
 */
public final class LicenceCommandTask implements Function0 {
    /**
     * Selects the branch in invoke: 0 to 5 have their own cases, and any other value falls to the
     * default denial.
     */
    public final int kind;
    public final Command request;
    /**
     * Supplies bridgeOut for every reply and licence for all state and server work, plus clock,
     * logger and lastSentMs, which the contact command reads and updates.
     */
    public final LicenceBridge bridge;

    /**
     * Both constructors set the same three fields and differ only in parameter order, so either
     * one can build a task of any kind.
     */
    public LicenceCommandTask(Command command, LicenceBridge licenceBridge, int kind) {
        this.kind = kind;
        this.request = command;
        this.bridge = licenceBridge;
    }

    public LicenceCommandTask(LicenceBridge licenceBridge, Command command, int kind) {
        this.kind = kind;
        this.bridge = licenceBridge;
        this.request = command;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    // Kinds 0, 4, 5 and the default all forward bridge.denied for the request and
                    // touch no licence state.
                    this.bridge.bridgeOut.invoke(this.bridge.denied(this.request));
                    break;
                case 1: {
                    Command command = this.request;
                    LicenceBridge licenceBridge = this.bridge;
                    ActivityBridge bridgeOut = licenceBridge.bridgeOut;
                    LicenseManager licenseManager = licenceBridge.licence;
                    String name = command.name;
                    // The hash tests only narrow the candidates, and each branch still confirms
                    // the name with equals. A name that fails its equals test, or matches none of
                    // the three, falls through to the transfer-code request at the end of this
                    // case.
                    int hash = name.hashCode();
                    if (hash != -1648519230) {
                        if (hash != -1268784659) {
                            if (hash == 1888424299 && name.equals("cancelMove")) {
                                SessionPayload sessionPayload = licenseManager.loadState();
                                CommandResult outcome;
                                // A consent value of 0 or below ends here with NO_CONSENT and no
                                // network call.
                                if (sessionPayload.consent < 1) {
                                    outcome = new CommandResult(false, "NO_CONSENT", 0L, 0);
                                } else {
                                    String deviceId = licenseManager.deviceId(sessionPayload, true);
                                    String nonce = licenseManager.newNonce();
                                    String body = new JSONObject().put("deviceId", deviceId).put("nonce", nonce).put("maxV", 1L).put("ctr", licenseManager.nextCounter(sessionPayload)).toString();
                                    // State is saved before the post, so any change nextCounter
                                    // made to the payload is kept even when the call fails.
                                    LicenseManager.saveState(licenseManager, sessionPayload);
                                    // The signature covers the same path and body string that are
                                    // posted, so the body must not change after this point.
                                    CallResult callResult = licenseManager.postToServers(sessionPayload, "/v1/recovery/cancel", body, LicenseManager.sign2(sessionPayload, "/v1/recovery/cancel", body, LicenseManager.isUnregistered(sessionPayload)), null);
                                    // On a null result the error code comes from failureReason and
                                    // no retry delay is reported.
                                    if (callResult == null) {
                                        outcome = new CommandResult(false, licenseManager.failureReason(), 0L, 0);
                                    } else {
                                        HttpResponse httpResponse = (HttpResponse) callResult.value;
                                        if (httpResponse.status != 200) {
                                            // A non-200 status keeps the server's retryAfter,
                                            // while the null-result branch above reports 0.
                                            outcome = new CommandResult(false, LicenseManager.errorCode(httpResponse), httpResponse.retryAfter, 0);
                                        } else {
                                            JSONObject answerJson = LicenseManager.parseJson(httpResponse.body);
                                            Object cancelledValue = answerJson != null ? answerJson.opt("cancelled") : null;
                                            // Only a JSON boolean counts. A missing key, a JSON
                                            // null or a string such as "true" gives BAD_ANSWER,
                                            // and applyToken is never called.
                                            Boolean cancelled = cancelledValue instanceof Boolean ? (Boolean) cancelledValue : null;
                                            if (cancelled == null) {
                                                outcome = new CommandResult(false, "BAD_ANSWER", 0L, 0);
                                            } else {
                                                // applyToken receives the response, the nonce placed
                                                // in this body and the call's code; the payload is
                                                // saved again after it.
                                                String tokenResult = licenseManager.applyToken(sessionPayload, httpResponse, nonce, (String) callResult.code);
                                                LicenseManager.saveState(licenseManager, sessionPayload);
                                                // For example, a 200 answer of {"cancelled":false}
                                                // with applyToken returning "ok" gives
                                                // CommandResult(false, "ok"), so the reply below
                                                // reports success with cancelled false.
                                                outcome = !tokenResult.equals("ok") ? new CommandResult(false, tokenResult, 0L, 0) : new CommandResult(cancelled, "ok", 0L, 0);
                                            }
                                        }
                                    }
                                }
                                // Success is taken from error == "ok", not from outcome.ok, while
                                // the extra field carries outcome.ok as "cancelled".
                                bridgeOut.invoke(BridgeReply.of(command.requestId, licenseManager.currentStatus().toJson(), Intrinsics.areEqual(outcome.error, "ok"), outcome.error, outcome.retryAfterS, 0L, new JSONObject().put("cancelled", outcome.ok)));
                                return Unit.INSTANCE;
                            }
                        } else if (name.equals("forget")) {
                            SessionPayload sessionPayload = licenseManager.loadState();
                            String deviceId = licenseManager.deviceId(sessionPayload, true);
                            // The task is created once and invoked only on the three outcomes that
                            // report success below: no consent, a confirmed forget, or AUTH
                            // without a paid plan.
                            ActionTask actionTask = new ActionTask(sessionPayload, licenseManager, 0);
                            CommandResult outcome;
                            forget: {
                                // Without consent nothing is sent to the server; the local step
                                // runs and success is reported.
                                if (sessionPayload.consent <= 0) {
                                    actionTask.invoke();
                                    outcome = new CommandResult(true, "ok", 0L, 1);
                                } else {
                                    String body = new JSONObject().put("deviceId", deviceId).put("nonce", licenseManager.newNonce()).put("maxV", 1L).put("ctr", licenseManager.nextCounter(sessionPayload)).toString();
                                    LicenseManager.saveState(licenseManager, sessionPayload);
                                    CallResult callResult = licenseManager.postToServers(sessionPayload, "/v1/forget", body, LicenseManager.sign2(sessionPayload, "/v1/forget", body, LicenseManager.isUnregistered(sessionPayload)), null);
                                    if (callResult == null) {
                                        outcome = new CommandResult(false, licenseManager.failureReason(), 0L, 1);
                                    } else {
                                        HttpResponse httpResponse = (HttpResponse) callResult.value;
                                        int statusCode = httpResponse.status;
                                        if (statusCode == 200) {
                                            JSONObject answerJson = LicenseManager.parseJson(httpResponse.body);
                                            // Only an exact Boolean TRUE under "forgotten" counts,
                                            // so a string "true" or a missing body falls to the
                                            // error mapping.
                                            if (answerJson != null ? Intrinsics.areEqual(answerJson.opt("forgotten"), Boolean.TRUE) : false) {
                                                actionTask.invoke();
                                                outcome = new CommandResult(true, "ok", 0L, 1);
                                                // Leaving the labelled block skips the error mapping
                                                // for the confirmed case.
                                                break forget;
                                            }
                                        }
                                        // A 200 status without a true "forgotten" becomes
                                        // BAD_ANSWER, and any other status goes through errorCode.
                                        // For example, 200 with {"forgotten":false} gives
                                        // BAD_ANSWER, which is not AUTH, so the result is a
                                        // failure carrying the response's retryAfter.
                                        String errorCode = statusCode != 200 ? LicenseManager.errorCode(httpResponse) : "BAD_ANSWER";
                                        if (Intrinsics.areEqual(errorCode, "AUTH")) {
                                            // The server no longer knows the device: forget locally unless a licence is held
                                            if (licenseManager.isPaidPlan(sessionPayload)) {
                                                outcome = new CommandResult(false, "HAS_LICENCE", 0L, 1);
                                            } else {
                                                actionTask.invoke();
                                                outcome = new CommandResult(true, "ok", 0L, 1);
                                            }
                                        } else {
                                            outcome = new CommandResult(false, errorCode, httpResponse.retryAfter, 1);
                                        }
                                    }
                                }
                            }
                            // The reply's success flag and its "forgotten" extra both mirror
                            // outcome.ok.
                            boolean forgotten = outcome.ok;
                            bridgeOut.invoke(BridgeReply.of(command.requestId, licenseManager.currentStatus().toJson(), forgotten, outcome.error, outcome.retryAfterS, 0L, new JSONObject().put("forgotten", forgotten)));
                            return Unit.INSTANCE;
                        }
                    } else if (name.equals("linkEmail")) {
                        ErrorResult codeResult = licenseManager.loadStateResult("/v1/link-email/start", "linkCode");
                        JSONObject codeJson = LicenceBridge.transferJson(codeResult, "link");
                        // Success means a code came back. The error and retry delay come from the
                        // same result.
                        bridgeOut.invoke(BridgeReply.of(command.requestId, licenseManager.currentStatus().toJson(), codeResult.code != null, codeResult.error, codeResult.retryAfterS, 0L, codeJson));
                        return Unit.INSTANCE;
                    }
                    // This is the fallback for every name in kind 1 not handled above. It requests
                    // a transfer code the same way linkEmail requests a link code, with only the
                    // path, result key and transferJson label changed.
                    ErrorResult codeResult = licenseManager.loadStateResult("/v1/transfer/start", "transferCode");
                    JSONObject codeJson = LicenceBridge.transferJson(codeResult, "transfer");
                    bridgeOut.invoke(BridgeReply.of(command.requestId, licenseManager.currentStatus().toJson(), codeResult.code != null, codeResult.error, codeResult.retryAfterS, 0L, codeJson));
                    return Unit.INSTANCE;
                }
                case 2:
                    // Kind 2 sends a fixed failure carrying BRIDGE_WEAK and Boolean.FALSE; apart
                    // from currentStatus it reads no state and makes no call.
                    this.bridge.bridgeOut.invoke(BridgeReply.ofDefaults(this.request.requestId, this.bridge.licence.currentStatus().toJson(), Boolean.FALSE, "BRIDGE_WEAK", 0L, 0L, 112));
                    break;
                case 3: {
                    Command command = this.request;
                    LicenceBridge licenceBridge = this.bridge;
                    String name = command.name;
                    boxCommand: {
                        // The four box names only break out of this switch, so they go on to the
                        // box handling after it. Every other case ends with break boxCommand and
                        // skips that handling, and the default sends no reply at all.
                        switch (name) {
                            case "boxClose":
                                break;
                            case "transferClaim": {
                                LicenseManager licenseManager = licenceBridge.licence;
                                String typed = command.payload;
                                SessionPayload sessionPayload = licenseManager.loadState();
                                SyncResult syncResult;
                                // Even refusals go through buildResult, so the reply below always
                                // takes its status, code and delays from a SyncResult.
                                if (sessionPayload.consent < 1) {
                                    syncResult = licenseManager.buildResult(sessionPayload, false, "NO_CONSENT", 0L, true);
                                } else {
                                    String deviceId = licenseManager.deviceId(sessionPayload, true);
                                    String nonce = licenseManager.newNonce();
                                    JSONObject claim = new JSONObject().put("deviceId", deviceId).put("nonce", nonce).put("transferCode", typed).put("maxV", 1L).put("ctr", licenseManager.nextCounter(sessionPayload));
                                    Intrinsics.checkNotNull(claim);
                                    // attachTokens runs before the body is serialized, so whatever
                                    // it puts into claim is part of the signed body. The secret it
                                    // returns is held for storeToken after a successful answer.
                                    String claimSecret = licenseManager.attachTokens(sessionPayload, claim);
                                    String body = claim.toString();
                                    LicenseManager.saveState(licenseManager, sessionPayload);
                                    CallResult callResult = licenseManager.postToServers(sessionPayload, "/v1/transfer/claim", body, LicenseManager.sign2(sessionPayload, "/v1/transfer/claim", body, LicenseManager.isUnregistered(sessionPayload)), null);
                                    if (callResult == null) {
                                        syncResult = licenseManager.buildResult(sessionPayload, false, licenseManager.failureReason(), 0L, true);
                                    } else {
                                        HttpResponse httpResponse = (HttpResponse) callResult.value;
                                        if (httpResponse.status != 200) {
                                            syncResult = licenseManager.buildResult(sessionPayload, false, LicenseManager.errorCode(httpResponse), httpResponse.retryAfter, true);
                                        } else {
                                            String tokenResult = licenseManager.applyToken(sessionPayload, httpResponse, nonce, (String) callResult.code);
                                            if (tokenResult.equals("ok")) {
                                                // storeToken is called only after applyToken returns
                                                // "ok"; on any other result it is skipped.
                                                licenseManager.storeToken(sessionPayload, claimSecret);
                                            }
                                            // Success is exactly tokenResult equal to "ok", and
                                            // tokenResult doubles as the reported code.
                                            syncResult = licenseManager.buildResult(sessionPayload, tokenResult.equals("ok"), tokenResult, 0L, true);
                                        }
                                    }
                                }
                                // Every transferClaim outcome, refusals included, is reported from
                                // syncResult, whose retryAfterMs and waitSeconds fill the two
                                // delay slots.
                                licenceBridge.bridgeOut.invoke(BridgeReply.ofDefaults(command.requestId, ((LicenseStatus) syncResult.status).toJson(), syncResult.ok, (String) syncResult.code, syncResult.retryAfterMs, syncResult.waitSeconds, 64));
                                break boxCommand;
                            }
                            case "boxAck":
                                break;
                            case "status":
                                // The reply is sent first and sendHint runs after it, so the hint
                                // never delays the status answer.
                                licenceBridge.bridgeOut.invoke(BridgeReply.ofDefaults(command.requestId, licenceBridge.licence.currentStatus().toJson(), null, null, 0L, 0L, 124));
                                licenceBridge.sendHint();
                                break boxCommand;
                            case "boxOpen":
                                break;
                            case "boxPoll":
                                break;
                            case "purchaseSession": {
                                // Works like linkEmail but with the purchase path, the sessionCode
                                // key and the "purchase" label; success means a code came back.
                                ErrorResult codeResult = licenceBridge.licence.loadStateResult("/v1/purchase/session", "sessionCode");
                                JSONObject codeJson = LicenceBridge.transferJson(codeResult, "purchase");
                                licenceBridge.bridgeOut.invoke(BridgeReply.of(command.requestId, licenceBridge.licence.currentStatus().toJson(), codeResult.code != null, codeResult.error, codeResult.retryAfterS, 0L, codeJson));
                                break boxCommand;
                            }
                            case "consent": {
                                ActivityBridge bridgeOut = licenceBridge.bridgeOut;
                                long requestId = command.requestId;
                                LicenseManager licenseManager = licenceBridge.licence;
                                String textsVersion = command.payload;
                                SessionPayload sessionPayload = licenseManager.loadState();
                                // Consent is set to 1 on every call, not only the first.
                                sessionPayload.consent = 1;
                                // The first consent records the texts version and the time it was given
                                if (sessionPayload.checkedMs <= 0L) {
                                    if (LicenseManager.versionPattern.b(textsVersion)) {
                                        sessionPayload.clientVersion = textsVersion;
                                    }
                                    // Storing at least 1 keeps checkedMs above 0, so the
                                    // first-consent block cannot run a second time even if the
                                    // clock yields 0.
                                    sessionPayload.checkedMs = Math.max(1L, ((Number) licenseManager.clock.a()).longValue());
                                }
                                LicenseStatus licenceStatus = licenseManager.buildStatus(sessionPayload, null, null);
                                // The status is built from the updated payload before saving. The
                                // reply goes out before sync runs, so it never reflects the sync,
                                // and sync's result is discarded.
                                LicenseManager.saveState(licenseManager, sessionPayload);
                                bridgeOut.invoke(BridgeReply.ofDefaults(requestId, licenceStatus.toJson(), null, null, 0L, 0L, 124));
                                licenceBridge.licence.sync();
                                break boxCommand;
                            }
                            case "contact": {
                                long longValue = ((Number) licenceBridge.clock.a()).longValue();
                                // For example, with lastSentMs at 10000, a call at 12500 is 2500
                                // ms later and gets BUSY. Because lastSentMs is not updated on a
                                // refusal, the next call passes from 13000.
                                if (longValue - licenceBridge.lastSentMs < 3000L) {
                                    licenceBridge.logger.apply("LIC_CONTACT_TOO_SOON");
                                    licenceBridge.bridgeOut.invoke(BridgeReply.ofDefaults(command.requestId, licenceBridge.licence.currentStatus().toJson(), Boolean.FALSE, "BUSY", 3L, 3L, 64));
                                    break boxCommand;
                                }
                                // The timestamp is recorded before sync, so a failing sync still
                                // starts a new 3000 ms window.
                                licenceBridge.lastSentMs = longValue;
                                SyncResult syncResult = licenceBridge.licence.sync();
                                licenceBridge.bridgeOut.invoke(BridgeReply.ofDefaults(command.requestId, ((LicenseStatus) syncResult.status).toJson(), syncResult.ok, (String) syncResult.code, syncResult.retryAfterMs, syncResult.waitSeconds, 64));
                                licenceBridge.sendHint();
                                break boxCommand;
                            }
                            default:
                                break boxCommand;
                        }
                        String boxName = command.name;
                        int hash = boxName.hashCode();
                        ResponseMessage responseMessage;
                        boxResult: {
                            // Only boxClose, boxOpen, boxPoll and boxAck get past the switch
                            // above. That makes the final fall-through the boxAck handling, and
                            // each equals check confirms its hash match.
                            if (hash != -2068883731) {
                                if (hash != 72170165) {
                                    if (hash == 72199210 && boxName.equals("boxPoll")) {
                                        LicenseManager licenseManager = licenceBridge.licence;
                                        SessionPayload sessionPayload = licenseManager.loadState();
                                        // A non-null result from checkConsent is already the reply
                                        // and ends handling. Poll and open pass true as the second
                                        // argument, while close and ack pass false.
                                        responseMessage = licenseManager.checkConsent(sessionPayload, true);
                                        if (responseMessage != null) {
                                            break boxResult;
                                        }
                                        // When the box is off, the poll answers success locally
                                        // without contacting the server.
                                        if (!sessionPayload.boxOn) {
                                            responseMessage = new ResponseMessage(true, "ok", 0L, false, null, 0, 496);
                                            break boxResult;
                                        }
                                        JSONObject requestJson = new JSONObject().put("deviceId", licenseManager.deviceId(sessionPayload, true)).put("ctr", licenseManager.nextCounter(sessionPayload));
                                        Intrinsics.checkNotNull(requestJson);
                                        String body = requestJson.toString();
                                        CallResult callResult = licenseManager.postToServers(sessionPayload, "/v1/box/poll", body, LicenseManager.sign2(sessionPayload, "/v1/box/poll", body, LicenseManager.isUnregistered(sessionPayload)), null);
                                        if (callResult == null) {
                                            responseMessage = LicenseManager.errorResult(0L, licenseManager.failureReason());
                                            break boxResult;
                                        }
                                        // Poll passes false to handleResponse and open passes
                                        // true; both leave the status and body checks to
                                        // handleResponse.
                                        responseMessage = licenseManager.handleResponse(sessionPayload, callResult, false);
                                        break boxResult;
                                    }
                                } else if (boxName.equals("boxOpen")) {
                                    LicenseManager licenseManager = licenceBridge.licence;
                                    SessionPayload sessionPayload = licenseManager.loadState();
                                    responseMessage = licenseManager.checkConsent(sessionPayload, true);
                                    if (responseMessage != null) {
                                        break boxResult;
                                    }
                                    // If hexToBytes yields null, checkNotNull throws, and the
                                    // catch in invoke rethrows that throwable.
                                    byte[] secret = NetworkUtils.hexToBytes(sessionPayload.secret);
                                    Intrinsics.checkNotNull(secret);
                                    // The key comes from the stored secret and boxErrors. Because
                                    // a successful boxClose raises boxErrors, the next open passes
                                    // deriveKey a different counter.
                                    String publicKey = NetworkUtils.encodeBase64Url(EcMath.deriveKey(secret, sessionPayload.boxErrors));
                                    JSONObject requestJson = new JSONObject().put("deviceId", licenseManager.deviceId(sessionPayload, true)).put("ctr", licenseManager.nextCounter(sessionPayload));
                                    Intrinsics.checkNotNull(requestJson);
                                    // "pub" is added before serialization, so it is covered by the
                                    // signature and sent in the body.
                                    requestJson.put("pub", publicKey);
                                    String body = requestJson.toString();
                                    CallResult callResult = licenseManager.postToServers(sessionPayload, "/v1/box/open", body, LicenseManager.sign2(sessionPayload, "/v1/box/open", body, LicenseManager.isUnregistered(sessionPayload)), null);
                                    responseMessage = callResult == null ? LicenseManager.errorResult(0L, licenseManager.failureReason()) : licenseManager.handleResponse(sessionPayload, callResult, true);
                                    break boxResult;
                                }
                            } else if (boxName.equals("boxClose")) {
                                LicenseManager licenseManager = licenceBridge.licence;
                                SessionPayload sessionPayload = licenseManager.loadState();
                                responseMessage = licenseManager.checkConsent(sessionPayload, false);
                                if (responseMessage != null) {
                                    break boxResult;
                                }
                                JSONObject requestJson = new JSONObject().put("deviceId", licenseManager.deviceId(sessionPayload, true)).put("ctr", licenseManager.nextCounter(sessionPayload));
                                Intrinsics.checkNotNull(requestJson);
                                String body = requestJson.toString();
                                CallResult callResult = licenseManager.postToServers(sessionPayload, "/v1/box/close", body, LicenseManager.sign2(sessionPayload, "/v1/box/close", body, LicenseManager.isUnregistered(sessionPayload)), null);
                                if (callResult == null) {
                                    responseMessage = LicenseManager.errorResult(0L, licenseManager.failureReason());
                                    break boxResult;
                                }
                                HttpResponse httpResponse = (HttpResponse) callResult.value;
                                if (httpResponse.status != 200) {
                                    String errorCode = LicenseManager.errorCode(httpResponse);
                                    responseMessage = LicenseManager.errorResult(httpResponse.retryAfter, errorCode);
                                    break boxResult;
                                }
                                sessionPayload.boxOn = false;
                                // The counter grows by one per successful close and stops at
                                // 1000000. For example, 999999 becomes 1000000, and 1000000 stays
                                // there.
                                sessionPayload.boxErrors = Math.min(sessionPayload.boxErrors + 1, 1000000);
                                LicenseManager.saveState(licenseManager, sessionPayload);
                                // The in-memory boxPending flag is cleared only after the saved
                                // payload marks the box off.
                                licenseManager.boxPending = false;
                                licenseManager.events.apply("LIC_BOX_OFF");
                                responseMessage = new ResponseMessage(true, "ok", 0L, false, null, 0, 496);
                                break boxResult;
                            }
                            // boxAck: the payload is "<box id>:<yes|no>"
                            LicenseManager licenseManager = licenceBridge.licence;
                            // For example, "abc:yes" gives boxId "abc" and answer "yes". A payload
                            // without a colon leaves both as the whole payload, and "abc:x:yes"
                            // gives answer "x:yes", which fails the check below with BAD_FIELD.
                            String boxId = StringsKt.substringBefore(command.payload, ':', command.payload);
                            String answer = command.payload;
                            int lastColon = StringsKt.indexOf(answer, ':', 0, false);
                            if (lastColon != -1) {
                                answer = answer.substring(lastColon + 1, answer.length());
                            }
                            SessionPayload sessionPayload = licenseManager.loadState();
                            responseMessage = licenseManager.checkConsent(sessionPayload, false);
                            if (responseMessage == null) {
                                if (LicenseManager.idPattern.b(boxId) && (answer.equals("yes") || answer.equals("no"))) {
                                    // The ack goes through postJson with a TaskAdapter holding the
                                    // id and answer, not through the sign2 and postToServers path
                                    // the other box commands use.
                                    CallResult callResult = licenseManager.postJson(sessionPayload, "/v1/box/ack", new TaskAdapter(boxId, answer, 0));
                                    if (callResult == null) {
                                        responseMessage = LicenseManager.errorResult(0L, licenseManager.failureReason());
                                    } else {
                                        HttpResponse httpResponse = (HttpResponse) callResult.value;
                                        if (httpResponse.status == 200) {
                                            // A successful ack reports the box state currently
                                            // stored in the payload rather than changing it.
                                            responseMessage = new ResponseMessage(true, "ok", 0L, sessionPayload.boxOn, null, 0, 496);
                                        } else {
                                            String errorCode = LicenseManager.errorCode(httpResponse);
                                            responseMessage = LicenseManager.errorResult(httpResponse.retryAfter, errorCode);
                                        }
                                    }
                                } else {
                                    responseMessage = LicenseManager.errorResult(0L, "BAD_FIELD");
                                }
                            }
                        }
                        String qr;
                        // A QR code is built only for a successful boxOpen that reports the box
                        // on, with a non-empty payload and note. Short-circuiting means note's
                        // length is read only when the earlier tests pass.
                        if (Intrinsics.areEqual(command.name, "boxOpen") && responseMessage.ok && responseMessage.flagged && command.payload.length() > 0 && responseMessage.note.length() > 0) {
                            // For example, payload "P", note "N" and title "T" encode the text
                            // "P#c=N&k=T".
                            qr = HexCodec.qrDataUrl(command.payload + "#c=" + responseMessage.note + "&k=" + responseMessage.title);
                        } else {
                            qr = null;
                        }
                        ActivityBridge bridgeOut = licenceBridge.bridgeOut;
                        long requestId = command.requestId;
                        JSONObject statusJson = licenceBridge.licence.currentStatus().toJson();
                        Boolean ok = responseMessage.ok;
                        String error = responseMessage.code;
                        // The message's timestamp field fills the reply's retry-delay slot.
                        long retryAfterS = responseMessage.timestamp;
                        JSONObject extra = new JSONObject().put("on", responseMessage.flagged).put("failed", responseMessage.count);
                        String publicKey = responseMessage.title;
                        // title must be non-null, since its length is read for every box command;
                        // "pub" and "fp" are added only when it is non-empty.
                        if (publicKey.length() > 0) {
                            extra.put("pub", publicKey).put("fp", responseMessage.subtitle);
                        }
                        if (qr != null) {
                            extra.put("qr", qr);
                        }
                        JSONArray items = new JSONArray();
                        // items must be a non-null list of BoxMessage. An empty list still sends an
                        // empty items array.
                        for (BoxMessage boxItem : (List<BoxMessage>) responseMessage.items) {
                            items.put(new JSONObject().put("id", boxItem.id).put("n", boxItem.text).put("c", boxItem.code));
                        }
                        JSONObject extraWithItems = extra.put("items", items);
                        // All four box commands share this single reply, built with the current
                        // status from the manager rather than the payload loaded above.
                        bridgeOut.invoke(BridgeReply.of(requestId, statusJson, ok, error, retryAfterS, 0L, extraWithItems));
                    }
                    // Also reached after the non-box cases that left through break boxCommand,
                    // which have already replied or chosen not to.
                    return Unit.INSTANCE;
                }
                case 4:
                    this.bridge.bridgeOut.invoke(this.bridge.denied(this.request));
                    break;
                case 5:
                    this.bridge.bridgeOut.invoke(this.bridge.denied(this.request));
                    break;
                default:
                    this.bridge.bridgeOut.invoke(this.bridge.denied(this.request));
                    break;
            }
            // Reached after the kinds 0, 2, 4, 5 and default branches, which each send one reply.
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only marks that the catch block ends
            // here.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSON errors) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates unchanged whether it is
        // checked or not.
        throw (T) thrown;
    }
}
