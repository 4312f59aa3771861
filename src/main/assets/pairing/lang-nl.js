window.PT_LANG = {
 "title": "Een bestand naar de tv sturen",
 "send": "Versturen",
 "sending": "Bezig met versturen…",
 "done": "Verstuurd. Je kunt deze pagina sluiten.",
 "failed": "Versturen mislukt. Start het koppelen opnieuw op de tv.",
 "unsupported": "Deze browser kan het bestand niet versleutelen."
};
