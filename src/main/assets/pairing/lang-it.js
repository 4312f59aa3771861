window.PT_LANG = {
 "title": "Invia un file alla TV",
 "send": "Invia",
 "sending": "Invio in corso…",
 "done": "Inviato. Puoi chiudere questa pagina.",
 "failed": "Invio non riuscito. Riavvia l'associazione sulla TV.",
 "unsupported": "Questo browser non può cifrare il file."
};
