'use strict';
// The TV page: one control per page message, the app's events shown plainly. Talks only through PTBridge and /net, /img, /file.
var $ = function (id) { return document.getElementById(id); };
var val = function (id) { return $(id).value.trim(); };
var k = (location.hash.match(/k=([0-9a-f]+)/) || [])[1] || '';
var nextId = 1;

function send(m) { PTBridge.postMessage(JSON.stringify(m)); }

function message(b) {
  var t = b.dataset.t, m = { t: t };
  if (b.dataset.on) m.on = b.dataset.on === 'true';
  if (t === 'Play') {
    m.url = val('url'); m.live = $('live').checked; m.seekable = $('seekable').checked;
    if (val('type')) m.type = val('type');
    ['userAgent', 'referer', 'sid'].forEach(function (f) { if (val(f)) m[f] = val(f); });
    ['startBufferMs', 'startMs'].forEach(function (f) { if (val(f)) m[f] = Number(val(f)); });
  } else if (t === 'Seek') m.positionMs = Number(val('positionMs'));
  else if (t === 'Audio') m.index = Number(val('audioIndex'));
  else if (t === 'Sub') m.index = Number(val('subIndex'));
  else if (t === 'Rect') ['left', 'top', 'width', 'height'].forEach(function (f) { m[f] = Number(val(f)); });
  else if (t === 'Tracks') { m.audio = val('prefAudio') || null; m.sub = val('prefSub') || null; }
  else if (t === 'Scale') m.mode = val('mode');
  else if (t === 'Headers') {
    m.sid = val('hsid'); if (val('hurl')) m.url = val('hurl'); m.headers = {};
    val('hlines').split(';').forEach(function (l) { var i = l.indexOf(':'); if (i > 0) m.headers[l.slice(0, i).trim()] = l.slice(i + 1).trim(); });
  } else if (t === 'Licence') { m.id = nextId++; m.op = val('op'); m.lang = val('lang'); if (val('payload')) m.payload = val('payload'); }
  else if (t.indexOf('Secret') === 0) { m.id = nextId++; m.key = val('skey'); if (t === 'SecretSet') m.value = val('svalue'); }
  else if (t === 'Log') m.msg = val('msg');
  else if (t === 'Mark') m.name = val('name');
  return m;
}

document.addEventListener('click', function (e) {
  var b = e.target.closest('button[data-t]');
  if (b) send(message(b));
});

function li(list, text, onclick) {
  var el = document.createElement('li');
  el.textContent = text;
  if (onclick) el.addEventListener('click', onclick);
  $(list).appendChild(el);
  return el;
}

// A playlist as plain lines: M3U entries (#EXTINF name and tvg-logo) or one URL per line; a click plays the line
// with the Play form's options, and the header profile the list was loaded with when the form names none.
function play(url, sid) {
  var m = message(document.querySelector('button[data-t="Play"]'));
  m.url = url;
  if (!m.sid && sid) m.sid = sid;
  send(m);
}

function showList(text, from, sid) {
  $('entries').textContent = '';
  var name = null, logo = null;
  text.split(/\r?\n/).forEach(function (line) {
    line = line.trim();
    if (line.indexOf('#EXTINF') === 0) {
      name = line.slice(line.lastIndexOf(',') + 1);
      logo = (line.match(/tvg-logo="([^"]*)"/) || [])[1] || null;
    } else if (line && line[0] !== '#') {
      var url = line, el = li('entries', ' ' + (name || '') + ' ' + url, function () { play(url, sid); });
      if (logo) {
        var img = document.createElement('img');
        img.src = '/img?k=' + k + '&w=64&u=' + encodeURIComponent(logo) + '&from=' + encodeURIComponent(from || '');
        el.insertBefore(img, el.firstChild);
      }
      name = logo = null;
    }
  });
}

function load(path, from, sid) {
  fetch(path).then(function (r) { return r.ok ? r.text() : Promise.reject(r.status); })
    .then(function (t) { showList(t, from, sid); }, function (s) { li('entries', 'load failed: ' + s); });
}

$('loadNet').addEventListener('click', function () {
  var u = val('listUrl'), sid = val('hsid');
  load('/net?k=' + k + '&u=' + encodeURIComponent(u) + (sid ? '&sid=' + encodeURIComponent(sid) : ''), u, sid);
});

function received(content) {
  var f = null;
  try { f = JSON.parse(content); } catch (e) { }
  if (f && f.kind === 'file') {
    var el = li('files', f.name + ' (' + f.size + ' bytes) ', function () { load('/file?k=' + k + '&id=' + f.id, ''); });
    var del = document.createElement('button');
    del.textContent = 'delete';
    del.addEventListener('click', function (e) { e.stopPropagation(); send({ t: 'ListFileDelete', id: f.id }); el.remove(); });
    el.appendChild(del);
  } else li('files', content, function () { showList(content, ''); });
}

function tracks(ev) {
  var box = $('tracks');
  box.textContent = '';
  (ev.audio || []).forEach(function (a) { box.appendChild(trackButton('Audio', a, 'audio ')); });
  (ev.text || []).forEach(function (s) { box.appendChild(trackButton('Sub', s, 'sub ')); });
  if (ev.video) box.appendChild(document.createTextNode(' video ' + ev.video.w + 'x' + ev.video.h + ' ' + (ev.video.codecs || ev.video.mime || '')));
}

function trackButton(t, tr, prefix) {
  var b = document.createElement('button');
  b.textContent = prefix + tr.i + ' ' + (tr.lang || '') + ' ' + (tr.label || '') + (tr.selected ? ' *' : '');
  b.addEventListener('click', function () { send({ t: t, index: tr.i }); });
  return b;
}

window.ptEvent = function (ev) {
  var items = $('events');
  var el = document.createElement('li');
  el.textContent = JSON.stringify(ev);
  items.insertBefore(el, items.firstChild);
  while (items.children.length > 30) items.removeChild(items.lastChild);
  if (ev.t === 'state') $('state').textContent = ev.state;
  else if (ev.t === 'position') $('position').textContent = ev.positionMs + ' / ' + ev.durationMs + (ev.paused ? ' paused' : '');
  else if (ev.t === 'tracks') tracks(ev);
  else if (ev.t === 'secret') $('secret').textContent = JSON.stringify(ev);
  else if (ev.t === 'pairing') {
    if (ev.state === 'ready') { $('pairUrl').textContent = ev.url; $('qr').src = ev.qr; }
    else if (ev.state === 'received') received(ev.content);
    else { $('pairUrl').textContent = ev.state + ' ' + (ev.code || ev.reason || ''); $('qr').removeAttribute('src'); }
  } else if (/lic|box/i.test(ev.t)) $('licence').textContent = JSON.stringify(ev, null, 1);
};

if (typeof PTBridge !== 'undefined' && 'onmessage' in PTBridge) {
  PTBridge.onmessage = function (e) { window.ptEvent(JSON.parse(e.data)); };
}
