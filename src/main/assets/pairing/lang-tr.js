window.PT_LANG = {
 "title": "TV'ye dosya gönder",
 "send": "Gönder",
 "sending": "Gönderiliyor…",
 "done": "Gönderildi. Bu sayfayı kapatabilirsiniz.",
 "failed": "Gönderilemedi. TV'de eşleştirmeyi yeniden başlatın.",
 "unsupported": "Bu tarayıcı dosyayı şifreleyemiyor."
};
