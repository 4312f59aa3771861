package app.licence2;

import result.CallResult;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import licensing.SyncResult;

/**
 * Runs one bridge command, with kind picking the handler. Kinds 0, 4, 5 and any unknown kind send
 * the denied reply, and 2 sends BRIDGE_WEAK. Kinds 1 and 3 dispatch on the command name. The two
 * constructors differ only in argument order.
 */
public final class LicenceCommandTask implements g2.a_2 {
    public final int kind;
    public final Command request;
    public final LicenceBridge context;

    public LicenceCommandTask(Command command, LicenceBridge licenceBridge, int i) {
        this.kind = i;
        this.request = command;
        this.context = licenceBridge;
    }

    public LicenceCommandTask(LicenceBridge licenceBridge, Command command, int i) {
        this.kind = i;
        this.context = licenceBridge;
        this.request = command;
    }

    /**
     * Every path sends at most one reply through bridgeOut. Kind 3 with an unrecognised name sends
     * none. JSON and other checked exceptions leave unchanged through the catch below.
     */
    @Override
    public final Object a() {
        try {
            switch (this.kind) {
                case 0:
                    this.context.bridgeOut.invoke(this.context.denied(this.request));
                    break;
                case 1: {
                    Command command = this.request;
                    LicenceBridge licenceBridge = this.context;
                    ActivityBridge bridgeOut = licenceBridge.bridgeOut;
                    LicenseManager licenseManager = licenceBridge.licence;
                    String str = command.name;
                    // Names are matched by hash and then equals. Any name other than cancelMove,
                    // forget or linkEmail falls through to the transfer start below, and that
                    // includes a name whose hash collides.
                    int iHashCode = str.hashCode();
                    if (iHashCode != -1648519230) {
                        if (iHashCode != -1268784659) {
                            if (iHashCode == 1888424299 && str.equals("cancelMove")) {
                                SessionPayload sessionPayloadLoadState = licenseManager.loadState();
                                CommandResult outcomeDeviceIdResult;
                                // Without consent nothing is sent to the server.
                                if (sessionPayloadLoadState.consent < 1) {
                                    outcomeDeviceIdResult = new CommandResult(false, "NO_CONSENT", 0L, 0);
                                } else {
                                    String strDeviceId = licenseManager.deviceId(sessionPayloadLoadState, true);
                                    String strNewNonce = licenseManager.newNonce();
                                    String string = new JSONObject().put("deviceId", strDeviceId).put("nonce", strNewNonce).put("maxV", 1L).put("ctr", licenseManager.nextCounter(sessionPayloadLoadState)).toString();
                                    // Saved before the request, so whatever nextCounter changed is
                                    // kept even if the call fails.
                                    LicenseManager.saveState(licenseManager, sessionPayloadLoadState);
                                    CallResult callResultNormalizeOutcome = licenseManager.postToServers(sessionPayloadLoadState, "/v1/recovery/cancel", string, LicenseManager.sign2(sessionPayloadLoadState, "/v1/recovery/cancel", string, LicenseManager.isUnregistered(sessionPayloadLoadState)), null);
                                    // On a null result the error code comes from failureReason and
                                    // no duration is reported.
                                    if (callResultNormalizeOutcome == null) {
                                        outcomeDeviceIdResult = new CommandResult(false, licenseManager.failureReason(), 0L, 0);
                                    } else {
                                        HttpResponse httpResponse = (HttpResponse) callResultNormalizeOutcome.value;
                                        if (httpResponse.status != 200) {
                                            outcomeDeviceIdResult = new CommandResult(false, LicenseManager.errorCode(httpResponse), httpResponse.retryAfter, 0);
                                        } else {
                                            JSONObject jSONObjectParseJson = LicenseManager.parseJson(httpResponse.body);
                                            // cancelled must be a JSON boolean. A missing key, a
                                            // null parse result, or a value of another type all
                                            // give BAD_ANSWER.
                                            Object objOpt = jSONObjectParseJson != null ? jSONObjectParseJson.opt("cancelled") : null;
                                            Boolean bool = objOpt instanceof Boolean ? (Boolean) objOpt : null;
                                            if (bool == null) {
                                                outcomeDeviceIdResult = new CommandResult(false, "BAD_ANSWER", 0L, 0);
                                            } else {
                                                boolean zBooleanValue = bool.booleanValue();
                                                // applyToken gets the nonce sent in this request.
                                                // Any result other than ok becomes the error code,
                                                // and the state is saved again afterwards.
                                                String strApplyToken = licenseManager.applyToken(sessionPayloadLoadState, httpResponse, strNewNonce, (String) callResultNormalizeOutcome.code);
                                                LicenseManager.saveState(licenseManager, sessionPayloadLoadState);
                                                outcomeDeviceIdResult = !strApplyToken.equals("ok") ? new CommandResult(false, strApplyToken, 0L, 0) : new CommandResult(zBooleanValue, "ok", 0L, 0);
                                            }
                                        }
                                    }
                                }
                                // Success here means the error is ok, not that the server
                                // cancelled. A valid reply with cancelled false still reports
                                // success, with cancelled false in the extra object.
                                bridgeOut.invoke(BridgeReply.of(command.requestId, licenseManager.currentStatus().toJson(), h2.d_2.a(outcomeDeviceIdResult.error, "ok"), outcomeDeviceIdResult.error, outcomeDeviceIdResult.retryAfterS, 0L, new JSONObject().put("cancelled", outcomeDeviceIdResult.ok)));
                                return z1.c_2.c;
                            }
                        } else if (str.equals("forget")) {
                            SessionPayload sessionPayloadLoadState2 = licenseManager.loadState();
                            String strDeviceId2 = licenseManager.deviceId(sessionPayloadLoadState2, true);
                            ActionTask actionTask = new ActionTask(sessionPayloadLoadState2, licenseManager, 0);
                            CommandResult outcomeDeviceIdResult;
                            forget: {
                                // Without consent the device is forgotten locally only, with no
                                // server call.
                                if (sessionPayloadLoadState2.consent <= 0) {
                                    actionTask.a();
                                    outcomeDeviceIdResult = new CommandResult(true, "ok", 0L, 1);
                                } else {
                                    String string2 = new JSONObject().put("deviceId", strDeviceId2).put("nonce", licenseManager.newNonce()).put("maxV", 1L).put("ctr", licenseManager.nextCounter(sessionPayloadLoadState2)).toString();
                                    // As in cancelMove, the state is saved before the request.
                                    LicenseManager.saveState(licenseManager, sessionPayloadLoadState2);
                                    CallResult callResultNormalizeOutcome2 = licenseManager.postToServers(sessionPayloadLoadState2, "/v1/forget", string2, LicenseManager.sign2(sessionPayloadLoadState2, "/v1/forget", string2, LicenseManager.isUnregistered(sessionPayloadLoadState2)), null);
                                    if (callResultNormalizeOutcome2 == null) {
                                        outcomeDeviceIdResult = new CommandResult(false, licenseManager.failureReason(), 0L, 1);
                                    } else {
                                        HttpResponse httpResponse2 = (HttpResponse) callResultNormalizeOutcome2.value;
                                        int statusCode = httpResponse2.status;
                                        if (statusCode == 200) {
                                            JSONObject jSONObjectParseJson2 = LicenseManager.parseJson(httpResponse2.body);
                                            if (jSONObjectParseJson2 != null ? h2.d_2.a(jSONObjectParseJson2.opt("forgotten"), Boolean.TRUE) : false) {
                                                actionTask.a();
                                                outcomeDeviceIdResult = new CommandResult(true, "ok", 0L, 1);
                                                break forget;
                                            }
                                        }
                                        // A 200 reaches this line only when the forgotten check
                                        // above failed, so it maps to BAD_ANSWER. Other statuses
                                        // use the server's error code.
                                        String strErrorCode = statusCode != 200 ? LicenseManager.errorCode(httpResponse2) : "BAD_ANSWER";
                                        if (h2.d_2.a(strErrorCode, "AUTH")) {
                                            // The server no longer knows the device: forget locally unless a licence is held
                                            if (licenseManager.isPaidPlan(sessionPayloadLoadState2)) {
                                                outcomeDeviceIdResult = new CommandResult(false, "HAS_LICENCE", 0L, 1);
                                            } else {
                                                actionTask.a();
                                                outcomeDeviceIdResult = new CommandResult(true, "ok", 0L, 1);
                                            }
                                        } else {
                                            outcomeDeviceIdResult = new CommandResult(false, strErrorCode, httpResponse2.retryAfter, 1);
                                        }
                                    }
                                }
                            }
                            boolean forgotten = outcomeDeviceIdResult.ok;
                            // Unlike cancelMove, success here is the outcome itself, so a refused
                            // forget reports failure.
                            bridgeOut.invoke(BridgeReply.of(command.requestId, licenseManager.currentStatus().toJson(), forgotten, outcomeDeviceIdResult.error, outcomeDeviceIdResult.retryAfterS, 0L, new JSONObject().put("forgotten", forgotten)));
                            return z1.c_2.c;
                        }
                    } else if (str.equals("linkEmail")) {
                        ErrorResult errorResultFetchToken = licenseManager.loadStateResult("/v1/link-email/start", "linkCode");
                        JSONObject jSONObjectStateToJson = LicenceBridge.transferJson(errorResultFetchToken, "link");
                        // Success means a code came back. The error and duration come from the
                        // same result.
                        bridgeOut.invoke(BridgeReply.of(command.requestId, licenseManager.currentStatus().toJson(), errorResultFetchToken.code != null, errorResultFetchToken.error, errorResultFetchToken.retryAfterS, 0L, jSONObjectStateToJson));
                        return z1.c_2.c;
                    }
                    // Reached by every other name in kind 1, not only a transfer command.
                    ErrorResult errorResultFetchToken2 = licenseManager.loadStateResult("/v1/transfer/start", "transferCode");
                    JSONObject jSONObjectStateToJson2 = LicenceBridge.transferJson(errorResultFetchToken2, "transfer");
                    bridgeOut.invoke(BridgeReply.of(command.requestId, licenseManager.currentStatus().toJson(), errorResultFetchToken2.code != null, errorResultFetchToken2.error, errorResultFetchToken2.retryAfterS, 0L, jSONObjectStateToJson2));
                    return z1.c_2.c;
                }
                case 2:
                    // Always a failure with BRIDGE_WEAK, whatever the command.
                    this.context.bridgeOut.invoke(BridgeReply.ofDefaults(this.request.requestId, this.context.licence.currentStatus().toJson(), Boolean.FALSE, "BRIDGE_WEAK", 0L, 0L, 112));
                    break;
                case 3: {
                    Command command2 = this.request;
                    LicenceBridge licenceBridge2 = this.context;
                    String str2 = command2.name;
                    boxCommand: {
                        // Box commands only break out of this switch to reach the box handling
                        // below. The other names reply here and break the label, and unknown names
                        // leave without any reply.
                        switch (str2) {
                            case "boxClose":
                                break;
                            case "transferClaim": {
                                LicenseManager licenseManager = licenceBridge2.licence;
                                String typed = command2.payload;
                                SessionPayload sessionPayload = licenseManager.loadState();
                                SyncResult syncResult;
                                if (sessionPayload.consent < 1) {
                                    syncResult = licenseManager.buildResult(sessionPayload, false, "NO_CONSENT", 0L, true);
                                } else {
                                    String strDeviceId = licenseManager.deviceId(sessionPayload, true);
                                    String strNewNonce = licenseManager.newNonce();
                                    JSONObject claim = new JSONObject().put("deviceId", strDeviceId).put("nonce", strNewNonce).put("transferCode", typed).put("maxV", 1L).put("ctr", licenseManager.nextCounter(sessionPayload));
                                    h2.d_2.b(claim);
                                    // The secret is taken from the claim object before it is
                                    // serialised. It is stored only when the token is applied with
                                    // ok.
                                    String claimSecret = licenseManager.attachTokens(sessionPayload, claim);
                                    String string = claim.toString();
                                    LicenseManager.saveState(licenseManager, sessionPayload);
                                    CallResult callResult = licenseManager.postToServers(sessionPayload, "/v1/transfer/claim", string, LicenseManager.sign2(sessionPayload, "/v1/transfer/claim", string, LicenseManager.isUnregistered(sessionPayload)), null);
                                    if (callResult == null) {
                                        syncResult = licenseManager.buildResult(sessionPayload, false, licenseManager.failureReason(), 0L, true);
                                    } else {
                                        HttpResponse httpResponse = (HttpResponse) callResult.value;
                                        if (httpResponse.status != 200) {
                                            syncResult = licenseManager.buildResult(sessionPayload, false, LicenseManager.errorCode(httpResponse), httpResponse.retryAfter, true);
                                        } else {
                                            String strApplyToken = licenseManager.applyToken(sessionPayload, httpResponse, strNewNonce, (String) callResult.code);
                                            if (strApplyToken.equals("ok")) {
                                                licenseManager.storeToken(sessionPayload, claimSecret);
                                            }
                                            syncResult = licenseManager.buildResult(sessionPayload, strApplyToken.equals("ok"), strApplyToken, 0L, true);
                                        }
                                    }
                                }
                                licenceBridge2.bridgeOut.invoke(BridgeReply.ofDefaults(command2.requestId, ((LicenseStatus) syncResult.status).toJson(), syncResult.ok, (String) syncResult.code, syncResult.retryAfterMs, syncResult.waitSeconds, 64));
                                break boxCommand;
                            }
                            case "boxAck":
                                break;
                            case "status":
                                licenceBridge2.bridgeOut.invoke(BridgeReply.ofDefaults(command2.requestId, licenceBridge2.licence.currentStatus().toJson(), null, null, 0L, 0L, 124));
                                // The reply goes out before listeners are notified.
                                licenceBridge2.sendHint();
                                break boxCommand;
                            case "boxOpen":
                                break;
                            case "boxPoll":
                                break;
                            case "purchaseSession": {
                                ErrorResult errorResultFetchToken = licenceBridge2.licence.loadStateResult("/v1/purchase/session", "sessionCode");
                                JSONObject jSONObjectStateToJson = LicenceBridge.transferJson(errorResultFetchToken, "purchase");
                                licenceBridge2.bridgeOut.invoke(BridgeReply.of(command2.requestId, licenceBridge2.licence.currentStatus().toJson(), errorResultFetchToken.code != null, errorResultFetchToken.error, errorResultFetchToken.retryAfterS, 0L, jSONObjectStateToJson));
                                break boxCommand;
                            }
                            case "consent": {
                                ActivityBridge bridgeOut = licenceBridge2.bridgeOut;
                                long requestId = command2.requestId;
                                LicenseManager licenseManager = licenceBridge2.licence;
                                String textsVersion = command2.payload;
                                SessionPayload sessionPayload = licenseManager.loadState();
                                // consent is set on every call, even when it was already given.
                                sessionPayload.consent = 1;
                                // The first consent records the texts version and the time it was given
                                if (sessionPayload.checkedMs <= 0L) {
                                    if (LicenseManager.versionPattern.b(textsVersion)) {
                                        // A version that does not match the pattern is dropped,
                                        // but consent still counts as given.
                                        sessionPayload.clientVersion = textsVersion;
                                    }
                                    // Clamped to at least 1 because a stored 0 or less reads as
                                    // never consented. A reading of 0 is saved as 1.
                                    sessionPayload.checkedMs = Math.max(1L, ((Number) licenseManager.clock.a()).longValue());
                                }
                                // The status is computed before saving and sent before the server
                                // sync, so the reply reflects only the local change.
                                LicenseStatus licenceStatus = licenseManager.buildStatus(sessionPayload, null, null);
                                LicenseManager.saveState(licenseManager, sessionPayload);
                                bridgeOut.invoke(BridgeReply.ofDefaults(requestId, licenceStatus.toJson(), null, null, 0L, 0L, 124));
                                // The sync result is not reported to the caller.
                                licenceBridge2.licence.sync();
                                break boxCommand;
                            }
                            case "contact": {
                                long longValue = ((Number) licenceBridge2.clock.a()).longValue();
                                // Contacts less than 3000 apart on clock are refused, and
                                // lastContactAt moves only on an accepted one. With the last at
                                // 10000, a request at 12500 gets BUSY while one at 13000 goes
                                // through.
                                if (longValue - licenceBridge2.lastSentMs < 3000L) {
                                    licenceBridge2.logger.apply("LIC_CONTACT_TOO_SOON");
                                    licenceBridge2.bridgeOut.invoke(BridgeReply.ofDefaults(command2.requestId, licenceBridge2.licence.currentStatus().toJson(), Boolean.FALSE, "BUSY", 3L, 3L, 64));
                                    break boxCommand;
                                }
                                licenceBridge2.lastSentMs = longValue;
                                SyncResult syncResult = licenceBridge2.licence.sync();
                                licenceBridge2.bridgeOut.invoke(BridgeReply.ofDefaults(command2.requestId, ((LicenseStatus) syncResult.status).toJson(), syncResult.ok, (String) syncResult.code, syncResult.retryAfterMs, syncResult.waitSeconds, 64));
                                licenceBridge2.sendHint();
                                break boxCommand;
                            }
                            default:
                                break boxCommand;
                        }
                        String boxName = command2.name;
                        // Only the four box names get here. The hash tests narrow the choice and
                        // equals confirms it. Whatever passes none of them is handled as boxAck.
                        int iHashCode = boxName.hashCode();
                        ResponseMessage responseMessage;
                        boxResult: {
                            if (iHashCode != -2068883731) {
                                if (iHashCode != 72170165) {
                                    if (iHashCode == 72199210 && boxName.equals("boxPoll")) {
                                        LicenseManager licenseManager4 = licenceBridge2.licence;
                                        SessionPayload sessionPayloadLoadState5 = licenseManager4.loadState();
                                        // A non-null result from checkConsent becomes the reply
                                        // and no request is made. The same holds for the other box
                                        // commands.
                                        responseMessage = licenseManager4.checkConsent(sessionPayloadLoadState5, true);
                                        if (responseMessage != null) {
                                            break boxResult;
                                        }
                                        // With the box off, a poll answers ok without contacting
                                        // the server.
                                        if (!sessionPayloadLoadState5.boxOn) {
                                            responseMessage = new ResponseMessage(true, "ok", 0L, false, null, 0, 496);
                                            break boxResult;
                                        }
                                        JSONObject jSONObject2 = new JSONObject().put("deviceId", licenseManager4.deviceId(sessionPayloadLoadState5, true)).put("ctr", licenseManager4.nextCounter(sessionPayloadLoadState5));
                                        h2.d_2.b(jSONObject2);
                                        String string5 = jSONObject2.toString();
                                        CallResult callResultNormalizeOutcome5 = licenseManager4.postToServers(sessionPayloadLoadState5, "/v1/box/poll", string5, LicenseManager.sign2(sessionPayloadLoadState5, "/v1/box/poll", string5, LicenseManager.isUnregistered(sessionPayloadLoadState5)), null);
                                        if (callResultNormalizeOutcome5 == null) {
                                            responseMessage = LicenseManager.errorResult(0L, licenseManager4.failureReason());
                                            break boxResult;
                                        }
                                        responseMessage = licenseManager4.handleResponse(sessionPayloadLoadState5, callResultNormalizeOutcome5, false);
                                        break boxResult;
                                    }
                                } else if (boxName.equals("boxOpen")) {
                                    LicenseManager licenseManager3 = licenceBridge2.licence;
                                    SessionPayload sessionPayloadLoadState4 = licenseManager3.loadState();
                                    responseMessage = licenseManager3.checkConsent(sessionPayloadLoadState4, true);
                                    if (responseMessage != null) {
                                        break boxResult;
                                    }
                                    // boxErrors, raised by each successful close, is an input to
                                    // the derivation alongside the stored secret.
                                    byte[] bArrHexToBytes = NetworkUtils.hexToBytes(sessionPayloadLoadState4.secret);
                                    h2.d_2.b(bArrHexToBytes);
                                    String publicKey = NetworkUtils.encodeBase64Url(EcMath.deriveKey(bArrHexToBytes, sessionPayloadLoadState4.boxErrors));
                                    JSONObject jSONObjectPut = new JSONObject().put("deviceId", licenseManager3.deviceId(sessionPayloadLoadState4, true)).put("ctr", licenseManager3.nextCounter(sessionPayloadLoadState4));
                                    h2.d_2.b(jSONObjectPut);
                                    jSONObjectPut.put("pub", publicKey);
                                    String string4 = jSONObjectPut.toString();
                                    CallResult callResultNormalizeOutcome4 = licenseManager3.postToServers(sessionPayloadLoadState4, "/v1/box/open", string4, LicenseManager.sign2(sessionPayloadLoadState4, "/v1/box/open", string4, LicenseManager.isUnregistered(sessionPayloadLoadState4)), null);
                                    responseMessage = callResultNormalizeOutcome4 == null ? LicenseManager.errorResult(0L, licenseManager3.failureReason()) : licenseManager3.handleResponse(sessionPayloadLoadState4, callResultNormalizeOutcome4, true);
                                    break boxResult;
                                }
                            } else if (boxName.equals("boxClose")) {
                                LicenseManager licenseManager2 = licenceBridge2.licence;
                                SessionPayload sessionPayloadLoadState3 = licenseManager2.loadState();
                                responseMessage = licenseManager2.checkConsent(sessionPayloadLoadState3, false);
                                if (responseMessage != null) {
                                    break boxResult;
                                }
                                JSONObject jSONObject = new JSONObject().put("deviceId", licenseManager2.deviceId(sessionPayloadLoadState3, true)).put("ctr", licenseManager2.nextCounter(sessionPayloadLoadState3));
                                h2.d_2.b(jSONObject);
                                String string3 = jSONObject.toString();
                                CallResult callResultNormalizeOutcome3 = licenseManager2.postToServers(sessionPayloadLoadState3, "/v1/box/close", string3, LicenseManager.sign2(sessionPayloadLoadState3, "/v1/box/close", string3, LicenseManager.isUnregistered(sessionPayloadLoadState3)), null);
                                if (callResultNormalizeOutcome3 == null) {
                                    responseMessage = LicenseManager.errorResult(0L, licenseManager2.failureReason());
                                    break boxResult;
                                }
                                HttpResponse httpResponse3 = (HttpResponse) callResultNormalizeOutcome3.value;
                                if (httpResponse3.status != 200) {
                                    String strErrorCode = LicenseManager.errorCode(httpResponse3);
                                    responseMessage = LicenseManager.errorResult(httpResponse3.retryAfter, strErrorCode);
                                    break boxResult;
                                }
                                // Local state changes only after the server accepted the close. A
                                // failure leaves the box on and the count unchanged.
                                sessionPayloadLoadState3.boxOn = false;
                                // Capped so the count cannot overflow: 999999 becomes 1000000 and
                                // then stays there.
                                sessionPayloadLoadState3.boxErrors = Math.min(sessionPayloadLoadState3.boxErrors + 1, 1000000);
                                LicenseManager.saveState(licenseManager2, sessionPayloadLoadState3);
                                licenseManager2.boxPending = false;
                                licenseManager2.events.apply("LIC_BOX_OFF");
                                responseMessage = new ResponseMessage(true, "ok", 0L, false, null, 0, 496);
                                break boxResult;
                            }
                            // boxAck: the payload is "<box id>:<yes|no>"
                            LicenseManager licenseManager5 = licenceBridge2.licence;
                            String boxId = l2.e_2.w0(command2.payload, ':');
                            String answer = command2.payload;
                            int lastColon = l2.e_2.k0(answer, ':', 6);
                            // Without a separator the whole payload is taken as the answer.
                            if (lastColon != -1) {
                                answer = answer.substring(lastColon + 1, answer.length());
                            }
                            SessionPayload sessionPayloadLoadState6 = licenseManager5.loadState();
                            responseMessage = licenseManager5.checkConsent(sessionPayloadLoadState6, false);
                            if (responseMessage == null) {
                                // A malformed id, or an answer other than yes or no, is refused
                                // with BAD_FIELD before any request.
                                if (LicenseManager.idPattern.b(boxId) && (answer.equals("yes") || answer.equals("no"))) {
                                    CallResult callResultAck = licenseManager5.postJson(sessionPayloadLoadState6, "/v1/box/ack", new TaskAdapter(boxId, answer, 0));
                                    if (callResultAck == null) {
                                        responseMessage = LicenseManager.errorResult(0L, licenseManager5.failureReason());
                                    } else {
                                        HttpResponse httpResponse6 = (HttpResponse) callResultAck.value;
                                        if (httpResponse6.status == 200) {
                                            // The reply carries the locally stored box state,
                                            // which the ack leaves unchanged.
                                            responseMessage = new ResponseMessage(true, "ok", 0L, sessionPayloadLoadState6.boxOn, null, 0, 496);
                                        } else {
                                            String strErrorCode = LicenseManager.errorCode(httpResponse6);
                                            responseMessage = LicenseManager.errorResult(httpResponse6.retryAfter, strErrorCode);
                                        }
                                    }
                                } else {
                                    responseMessage = LicenseManager.errorResult(0L, "BAD_FIELD");
                                }
                            }
                        }
                        String qr;
                        // A QR is built only for a successful open that reports flagged, with a
                        // non-empty payload and note. Payload P, note N and key K give P#c=N&k=K.
                        if (h2.d_2.a(command2.name, "boxOpen") && responseMessage.ok && responseMessage.flagged && command2.payload.length() > 0 && responseMessage.note.length() > 0) {
                            qr = HexCodec.qrDataUrl(command2.payload + "#c=" + responseMessage.note + "&k=" + responseMessage.title);
                        } else {
                            qr = null;
                        }
                        ActivityBridge bridgeOut = licenceBridge2.bridgeOut;
                        long requestId = command2.requestId;
                        JSONObject statusJson = licenceBridge2.licence.currentStatus().toJson();
                        Boolean ok = responseMessage.ok;
                        String message = responseMessage.code;
                        long durationMs = responseMessage.timestamp;
                        JSONObject extra = new JSONObject().put("on", responseMessage.flagged).put("failed", responseMessage.count);
                        String publicKey = responseMessage.title;
                        // publicKey must not be null for any result. pub and fp are added only
                        // when it is non-empty.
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
                        bridgeOut.invoke(BridgeReply.of(requestId, statusJson, ok, message, durationMs, 0L, extraWithItems));
                    }
                    return z1.c_2.c;
                }
                case 4:
                    this.context.bridgeOut.invoke(this.context.denied(this.request));
                    break;
                case 5:
                    this.context.bridgeOut.invoke(this.context.denied(this.request));
                    break;
                default:
                    this.context.bridgeOut.invoke(this.context.denied(this.request));
                    break;
            }
            return z1.c_2.c;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw here only ends this path for the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSON errors) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
