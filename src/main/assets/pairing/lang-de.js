window.PT_LANG = {
 "title": "Datei an den Fernseher senden",
 "send": "Senden",
 "sending": "Wird gesendet…",
 "done": "Gesendet. Du kannst diese Seite schließen.",
 "failed": "Senden fehlgeschlagen. Starte die Kopplung am Fernseher neu.",
 "unsupported": "Dieser Browser kann die Datei nicht verschlüsseln."
};
