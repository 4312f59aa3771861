window.PT_LANG = {
 "title": "Dërgo një skedar te televizori",
 "send": "Dërgo",
 "sending": "Po dërgohet…",
 "done": "U dërgua. Mund ta mbyllni këtë faqe.",
 "failed": "Dërgimi dështoi. Rinisni çiftimin në televizor.",
 "unsupported": "Ky shfletues nuk mund ta enkriptojë skedarin."
};
