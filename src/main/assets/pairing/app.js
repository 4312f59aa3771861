// Phone page of the TV's pairing server: encrypts the chosen file with the secret from the URL fragment
// (AES-256-GCM, 12-byte IV first, AAD = token + position) and posts it as base64url chunks to
// file/<i>/<n>, then the final message {"v":1,"kind":"file","name","size"} to invia.
(function () {
  "use strict";
  var S = {
    title: "Send a file to the TV", send: "Send", sending: "Sending…", done: "Sent. You can close this page.",
    failed: "Sending failed. Start pairing again on the TV.", unsupported: "This browser cannot encrypt the file."
  };
  var CHUNK = 49152;
  var enc = new TextEncoder();
  var el = function (id) { return document.getElementById(id); };
  var token = location.pathname.split("/")[2];
  var secret = b64d(location.hash.slice(1));
  var status = "";

  function show() {
    el("title").textContent = S.title;
    el("send").textContent = S.send;
    el("status").textContent = status ? S[status] : "";
  }

  function say(key) { status = key; show(); }

  function b64e(bytes) {
    var s = "";
    for (var i = 0; i < bytes.length; i += 32768) s += String.fromCharCode.apply(null, bytes.subarray(i, i + 32768));
    return btoa(s).replace(/\+/g, "-").replace(/\//g, "_").replace(/=+$/, "");
  }

  function b64d(text) {
    var s = atob(text.replace(/-/g, "+").replace(/_/g, "/") + "==".slice(0, (4 - text.length % 4) % 4));
    var out = new Uint8Array(s.length);
    for (var i = 0; i < s.length; i++) out[i] = s.charCodeAt(i);
    return out;
  }

  function seal(key, plain, pos) {
    var iv = crypto.getRandomValues(new Uint8Array(12));
    var aad = enc.encode(token + pos);
    var sealed = crypto.subtle
      ? crypto.subtle.encrypt({ name: "AES-GCM", iv: iv, additionalData: aad, tagLength: 128 }, key, plain)
      : Promise.resolve(gcmSeal(key, iv, aad, plain));
    return sealed.then(function (bytes) {
      var out = new Uint8Array(12 + bytes.byteLength);
      out.set(iv);
      out.set(new Uint8Array(bytes), 12);
      return b64e(out);
    });
  }

  // AES-256-GCM in plain JavaScript for pages outside a secure context (a LAN http:// address), where browsers
  // leave crypto.subtle undefined. Same output as crypto.subtle.encrypt: ciphertext || 128-bit tag.
  var SBOX = new Uint8Array(256);
  (function () {
    var p = 1, q = 1, x;
    do {
      p = (p ^ (p << 1) ^ (p & 128 ? 27 : 0)) & 255;
      q ^= q << 1; q ^= q << 2; q ^= q << 4; q &= 255;
      if (q & 128) q ^= 9;
      x = q ^ (q << 1 | q >> 7) ^ (q << 2 | q >> 6) ^ (q << 3 | q >> 5) ^ (q << 4 | q >> 4);
      SBOX[p] = (x ^ 99) & 255;
    } while (p !== 1);
    SBOX[0] = 99;
  })();

  function xt(b) { return ((b << 1) ^ (b & 128 ? 27 : 0)) & 255; }

  function expand(key) {
    var w = new Uint8Array(240), rcon = 1;
    w.set(key);
    for (var i = 32; i < 240; i += 4) {
      var t = w.slice(i - 4, i);
      if (i % 32 === 0) {
        t = [SBOX[t[1]] ^ rcon, SBOX[t[2]], SBOX[t[3]], SBOX[t[0]]];
        rcon = xt(rcon);
      } else if (i % 32 === 16) {
        t = [SBOX[t[0]], SBOX[t[1]], SBOX[t[2]], SBOX[t[3]]];
      }
      for (var j = 0; j < 4; j++) w[i + j] = w[i + j - 32] ^ t[j];
    }
    return w;
  }

  function block(w, input) {
    var s = new Uint8Array(16), t = new Uint8Array(16), r, c, i;
    for (i = 0; i < 16; i++) s[i] = input[i] ^ w[i];
    for (r = 1; r <= 14; r++) {
      for (i = 0; i < 16; i++) t[i] = SBOX[s[(i + 4 * (i % 4)) % 16]];
      for (c = 0; c < 16; c += 4) {
        var a0 = t[c], a1 = t[c + 1], a2 = t[c + 2], a3 = t[c + 3], all = a0 ^ a1 ^ a2 ^ a3;
        if (r < 14) {
          t[c] ^= all ^ xt(a0 ^ a1); t[c + 1] ^= all ^ xt(a1 ^ a2);
          t[c + 2] ^= all ^ xt(a2 ^ a3); t[c + 3] ^= all ^ xt(a3 ^ a0);
        }
      }
      for (i = 0; i < 16; i++) s[i] = t[i] ^ w[16 * r + i];
    }
    return s;
  }

  function gmul(x, h) {
    var z = [0, 0, 0, 0], v = h.slice();
    for (var i = 0; i < 128; i++) {
      if (x[i >> 5] >>> (31 - (i & 31)) & 1) { z[0] ^= v[0]; z[1] ^= v[1]; z[2] ^= v[2]; z[3] ^= v[3]; }
      var lsb = v[3] & 1;
      v[3] = v[3] >>> 1 | v[2] << 31; v[2] = v[2] >>> 1 | v[1] << 31; v[1] = v[1] >>> 1 | v[0] << 31; v[0] >>>= 1;
      if (lsb) v[0] ^= 0xe1000000;
    }
    return z;
  }

  function gcmSeal(key, iv, aad, plain) {
    var w = expand(key), out = new Uint8Array(plain.length + 16), ctr = new Uint8Array(16), y = [0, 0, 0, 0];
    var words = function (b) { var d = new DataView(b.buffer, b.byteOffset); return [d.getUint32(0), d.getUint32(4), d.getUint32(8), d.getUint32(12)]; };
    var h = words(block(w, new Uint8Array(16)));
    var absorb = function (data) {
      for (var i = 0; i < data.length; i += 16) {
        var b = new Uint8Array(16);
        b.set(data.subarray(i, i + 16));
        var x = words(b);
        y = gmul([y[0] ^ x[0], y[1] ^ x[1], y[2] ^ x[2], y[3] ^ x[3]], h);
      }
    };
    ctr.set(iv);
    ctr[15] = 1;
    var j0 = block(w, ctr);
    for (var i = 0; i < plain.length; i += 16) {
      for (var k = 15; k >= 12 && ++ctr[k] === 256; k--) ctr[k] = 0;
      var ks = block(w, ctr);
      for (var j = 0; j < 16 && i + j < plain.length; j++) out[i + j] = plain[i + j] ^ ks[j];
    }
    absorb(aad);
    absorb(out.subarray(0, plain.length));
    var len = new Uint8Array(16), d = new DataView(len.buffer);
    d.setUint32(4, aad.length * 8);
    d.setUint32(12, plain.length * 8);
    absorb(len);
    var tag = new Uint8Array(16), td = new DataView(tag.buffer);
    for (i = 0; i < 4; i++) td.setUint32(4 * i, y[i]);
    for (i = 0; i < 16; i++) out[plain.length + i] = tag[i] ^ j0[i];
    return out;
  }

  function post(path, body) {
    return fetch(path, { method: "POST", body: body, headers: { "Content-Type": "text/plain" } }).then(function (r) {
      if (!r.ok) throw new Error("HTTP " + r.status);
    });
  }

  async function upload(file) {
    var key = crypto.subtle ? await crypto.subtle.importKey("raw", secret, "AES-GCM", false, ["encrypt"]) : secret;
    var data = new Uint8Array(await file.arrayBuffer());
    var n = Math.max(1, Math.ceil(data.length / CHUNK));
    for (var i = 0; i < n; i++) {
      await post("file/" + i + "/" + n, await seal(key, data.subarray(i * CHUNK, (i + 1) * CHUNK), "|" + i + "|" + n));
    }
    var message = JSON.stringify({ v: 1, kind: "file", name: file.name, size: data.length });
    await post("invia", await seal(key, enc.encode(message), ""));
  }

  el("file").addEventListener("change", function () { el("send").disabled = !el("file").files.length; });
  el("send").addEventListener("click", function () {
    if (!window.crypto) return say("unsupported");
    el("send").disabled = true;
    say("sending");
    upload(el("file").files[0]).then(function () { say("done"); }, function () { say("failed"); });
  });

  var lang = (navigator.language || "").slice(0, 2).toLowerCase();
  if (["it", "de", "fr", "es", "bs", "hr", "sr", "sq", "tr", "el", "nl"].indexOf(lang) >= 0) {
    var script = document.createElement("script");
    script.src = "lang-" + lang + ".js";
    script.onload = function () {
      for (var k in window.PT_LANG) S[k] = window.PT_LANG[k];
      show();
    };
    document.head.appendChild(script);
  }
  show();
})();
