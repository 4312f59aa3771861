window.PT_LANG = {
 "title": "Enviar un archivo a la TV",
 "send": "Enviar",
 "sending": "Enviando…",
 "done": "Enviado. Puedes cerrar esta página.",
 "failed": "No se pudo enviar. Vuelve a iniciar el emparejamiento en la TV.",
 "unsupported": "Este navegador no puede cifrar el archivo."
};
