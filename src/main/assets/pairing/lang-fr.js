window.PT_LANG = {
 "title": "Envoyer un fichier à la TV",
 "send": "Envoyer",
 "sending": "Envoi en cours…",
 "done": "Envoyé. Vous pouvez fermer cette page.",
 "failed": "Échec de l'envoi. Relancez l'association sur la TV.",
 "unsupported": "Ce navigateur ne peut pas chiffrer le fichier."
};
