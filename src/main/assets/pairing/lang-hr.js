window.PT_LANG = {
 "title": "Pošalji datoteku na TV",
 "send": "Pošalji",
 "sending": "Slanje…",
 "done": "Poslano. Možete zatvoriti ovu stranicu.",
 "failed": "Slanje nije uspjelo. Ponovno pokrenite uparivanje na TV-u.",
 "unsupported": "Ovaj preglednik ne može šifrirati datoteku."
};
