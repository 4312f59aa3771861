/*
 * Holds the text, in twelve languages, for four confirmation dialogs about a TV's licence: moving
 * it, stopping a pending move, linking another e-mail through a shown code, and deleting the TV's
 * data, plus a one-line warning about a code. Every table is built with Kotlin's mapOf from Pair
 * entries, keyed by a language code string. The four dialog tables map to a MailMessage and the
 * warning table maps to a plain String. All fields and the static block run once, in textual
 * order, when the class is first initialised. Callers look up the same language code in whichever
 * table they need.
 */
package app.licence2;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Declared abstract and holding only static fields, so it is never instantiated and serves only as
 * a holder for these tables. The first access to any field initialises the whole class, which
 * builds all five maps and runs the static block. If any of that throws, the class fails to
 * initialise and no table in it can be read. Kotlin's mapOf keeps entries in the order of its
 * pairs. If two pairs share a key, the later value replaces the earlier one without any error, so
 * a language code pasted twice would silently overwrite a translation.
 */
public abstract class LicenceDialogs {
    /**
     * Each MailMessage takes four strings in a fixed order: title question, explanatory body,
     * confirm label, cancel label. The confirm label is the one that carries out the move, so its
     * wording must match that action in every language. All four dialog tables list the same
     * twelve language codes in the same order: en, it, de, fr, es, bs, hr, sr, sq, tr, el, nl. Add
     * or remove a language in every table, not only in one. The field is typed Object, so any
     * reader has to cast it to use it as a map.
     */
    public static final Object moveLicenceDialogs = MapsKt.mapOf(
            new Pair("en", new MailMessage(
                    "Move the licence?",
                    "The licence will be taken away from this TV, to be used on another one. Go on only if you want to move it now.",
                    "OK, move it", "Cancel")),
            new Pair("it", new MailMessage(
                    "Spostare la licenza?",
                    "La licenza verrà tolta a questa TV, per usarla su un’altra. Continua solo se vuoi spostarla adesso.",
                    "OK, sposta", "Annulla")),
            new Pair("de", new MailMessage(
                    "Lizenz übertragen?",
                    "Die Lizenz wird diesem Fernseher weggenommen, damit sie auf einem anderen genutzt werden kann. Mach nur weiter, wenn du sie jetzt übertragen willst.",
                    "OK, übertragen", "Abbrechen")),
            new Pair("fr", new MailMessage(
                    "Transférer la licence ?",
                    "La licence sera retirée à cette TV pour être utilisée sur une autre. Continuez seulement si vous voulez la transférer maintenant.",
                    "OK, transférer", "Annuler")),
            new Pair("es", new MailMessage(
                    "¿Trasladar la licencia?",
                    "La licencia se quitará de este televisor para usarla en otro. Continúa solo si quieres trasladarla ahora.",
                    "OK, trasladar", "Cancelar")),
            new Pair("bs", new MailMessage(
                    "Prebaciti licencu?",
                    "Licenca će biti uklonjena s ovog TV-a da bi se koristila na drugom. Nastavite samo ako je želite prebaciti sada.",
                    "U redu, prebaci", "Otkaži")),
            new Pair("hr", new MailMessage(
                    "Prenijeti licenciju?",
                    "Licencija će biti uklonjena s ovog TV-a kako bi se koristila na drugom. Nastavite samo ako je želite prenijeti sada.",
                    "U redu, prenesi", "Odustani")),
            new Pair("sr", new MailMessage(
                    "Preneti licencu?",
                    "Licenca će biti uklonjena sa ovog TV-a da bi se koristila na drugom. Nastavite samo ako želite da je prenesete sada.",
                    "U redu, prenesi", "Otkaži")),
            new Pair("sq", new MailMessage(
                    "Ta transferoni licencën?",
                    "Licenca do të hiqet nga ky televizor për t’u përdorur në një tjetër. Vazhdoni vetëm nëse doni ta transferoni tani.",
                    "Në rregull, transfero", "Anulo")),
            new Pair("tr", new MailMessage(
                    "Lisans taşınsın mı?",
                    "Lisans bu televizyondan alınacak ve başka bir televizyonda kullanılacak. Yalnızca şimdi taşımak istiyorsanız devam edin.",
                    "Tamam, taşı", "İptal")),
            new Pair("el", new MailMessage(
                    "Μεταφορά της άδειας;",
                    "Η άδεια θα αφαιρεθεί από αυτή την τηλεόραση για να χρησιμοποιηθεί σε άλλη. Συνεχίστε μόνο αν θέλετε να τη μεταφέρετε τώρα.",
                    "\u039f\u039a, μεταφορά", "Ακύρωση")),
            new Pair("nl", new MailMessage(
                    "Licentie overdragen?",
                    "De licentie wordt van deze tv afgehaald om op een andere te gebruiken. Ga alleen door als je hem nu wilt overdragen.",
                    "OK, overdragen", "Annuleren"))
    );

    /**
     * Used when a move of this licence to another TV is already pending. Confirming stops that
     * move and leaves the licence on this TV. The second label is worded as going back rather than
     * cancelling in every language, so only the first button acts. The body tells the user to go
     * on only if they did not ask for the move themselves. Several languages use identical confirm
     * labels, for example bs, hr and sr; that is harmless, because lookups go by key, never by
     * value. Any new wording has to keep the confirm label naming the stop action, as the field
     * comment above requires.
     */
    public static final Object stopMoveDialogs = MapsKt.mapOf(
            new Pair("en", new MailMessage(
                    "Stop the move?",
                    "A move of this licence to another TV is waiting. It will be stopped and the licence stays on this TV. Go on only if you did not ask for this move.",
                    "OK, stop the move", "Back")),
            new Pair("it", new MailMessage(
                    "Fermare lo spostamento?",
                    "Uno spostamento di questa licenza su un’altra TV è in attesa. Verrà fermato e la licenza resta su questa TV. Continua solo se non sei stato tu a chiederlo.",
                    "OK, ferma", "Indietro")),
            new Pair("de", new MailMessage(
                    "Übertragung stoppen?",
                    "Eine Übertragung dieser Lizenz auf einen anderen Fernseher wartet. Sie wird gestoppt, und die Lizenz bleibt auf diesem Fernseher. Mach nur weiter, wenn du die Übertragung nicht selbst gestartet hast.",
                    "OK, stoppen", "Zurück")),
            new Pair("fr", new MailMessage(
                    "Arrêter le transfert ?",
                    "Un transfert de cette licence vers une autre TV est en attente. Il sera arrêté et la licence reste sur cette TV. Continuez seulement si ce n’est pas vous qui l’avez demandé.",
                    "OK, arrêter", "Retour")),
            new Pair("es", new MailMessage(
                    "¿Detener el traslado?",
                    "Hay un traslado de esta licencia a otra TV en espera. Se detendrá y la licencia seguirá en esta TV. Continúa solo si no lo pediste tú.",
                    "OK, detener", "Atrás")),
            new Pair("bs", new MailMessage(
                    "Zaustaviti prebacivanje?",
                    "Prebacivanje ove licence na drugi TV je na čekanju. Bit će zaustavljeno, a licenca ostaje na ovom TV-u. Nastavite samo ako vi niste tražili prebacivanje.",
                    "U redu, zaustavite", "Nazad")),
            new Pair("hr", new MailMessage(
                    "Zaustaviti prijenos?",
                    "Prijenos ove licencije na drugi TV čeka. Bit će zaustavljen, a licencija ostaje na ovom TV-u. Nastavite samo ako vi niste zatražili prijenos.",
                    "U redu, zaustavite", "Natrag")),
            new Pair("sr", new MailMessage(
                    "Zaustaviti prenos?",
                    "Prenos ove licence na drugi TV čeka. Biće zaustavljen, a licenca ostaje na ovom TV-u. Nastavite samo ako vi niste tražili prenos.",
                    "U redu, zaustavite", "Nazad")),
            new Pair("sq", new MailMessage(
                    "Ta ndaloni transferimin?",
                    "Një transferim i kësaj licence në një TV tjetër është në pritje. Do të ndalet dhe licenca mbetet në këtë TV. Vazhdoni vetëm nëse nuk e keni kërkuar ju.",
                    "Në rregull, ndaloni", "Prapa")),
            new Pair("tr", new MailMessage(
                    "Taşıma durdurulsun mu?",
                    "Bu lisansın başka bir televizyona taşınması bekliyor. Durdurulacak ve lisans bu televizyonda kalacak. Taşımayı siz istemediyseniz devam edin.",
                    "Tamam, durdur", "Geri")),
            new Pair("el", new MailMessage(
                    "Διακοπή της μεταφοράς;",
                    "Μια μεταφορά αυτής της άδειας σε άλλη τηλεόραση βρίσκεται σε αναμονή. Θα διακοπεί και η άδεια θα παραμείνει σε αυτή την τηλεόραση. Συνεχίστε μόνο αν δεν ζητήσατε εσείς τη μεταφορά.",
                    "\u039f\u039a, διακοπή", "Πίσω")),
            new Pair("nl", new MailMessage(
                    "Overdracht stoppen?",
                    "Een overdracht van deze licentie naar een andere tv staat te wachten. Ze wordt gestopt en de licentie blijft op deze tv. Ga alleen door als je de overdracht niet zelf hebt aangevraagd.",
                    "OK, stoppen", "Terug"))
    );

    /**
     * Confirming this dialog leads to a code being shown, which is used to link a new recovery
     * e-mail address. The body warns that the address used until now will stop working, so each
     * translation has to keep that consequence explicit. The codeWarnings table further down also
     * talks about a code that is about to appear. Nothing in this class ties that warning to this
     * dialog, so showing them together is up to the caller. In every language the cancel label is
     * the same word as in the move dialog for that language, which keeps the two dialogs
     * consistent.
     */
    public static final Object linkEmailDialogs = MapsKt.mapOf(
            new Pair("en", new MailMessage(
                    "Link another e-mail?",
                    "A code will appear. It lets you link a new e-mail address to recover this licence: the address used so far stops working. Go on only if you want that.",
                    "OK, show the code", "Cancel")),
            new Pair("it", new MailMessage(
                    "Collegare un’altra e-mail?",
                    "Comparirà un codice. Serve a collegare un nuovo indirizzo e-mail per recuperare questa licenza: l’indirizzo usato finora smette di funzionare. Continua solo se vuoi farlo.",
                    "OK, mostra il codice", "Annulla")),
            new Pair("de", new MailMessage(
                    "Weitere E-Mail verknüpfen?",
                    "Es erscheint ein Code. Damit verknüpfst du eine neue E-Mail-Adresse zur Wiederherstellung dieser Lizenz: die bisherige Adresse funktioniert dann nicht mehr. Mach nur weiter, wenn du das willst.",
                    "OK, Code zeigen", "Abbrechen")),
            new Pair("fr", new MailMessage(
                    "Associer un autre e-mail ?",
                    "Un code va s’afficher. Il sert à associer une nouvelle adresse e-mail pour récupérer cette licence : l’adresse utilisée jusqu’ici ne fonctionnera plus. Continuez seulement si vous le souhaitez.",
                    "OK, afficher le code", "Annuler")),
            new Pair("es", new MailMessage(
                    "¿Vincular otro correo electrónico?",
                    "Aparecerá un código. Sirve para vincular una nueva dirección de correo para recuperar esta licencia: la dirección usada hasta ahora dejará de funcionar. Continúa solo si quieres hacerlo.",
                    "OK, mostrar el código", "Cancelar")),
            new Pair("bs", new MailMessage(
                    "Povezati drugi e-mail?",
                    "Pojavit će se kod. Služi za povezivanje nove e-mail adrese za oporavak ove licence: dosadašnja adresa prestaje raditi. Nastavite samo ako to želite.",
                    "U redu, prikažite kod", "Otkaži")),
            new Pair("hr", new MailMessage(
                    "Povezati drugu e-poštu?",
                    "Pojavit će se kod. Služi za povezivanje nove adrese e-pošte za oporavak ove licencije: dosadašnja adresa prestaje vrijediti. Nastavite samo ako to želite.",
                    "U redu, prikažite kod", "Odustani")),
            new Pair("sr", new MailMessage(
                    "Povezati drugi e-mail?",
                    "Pojaviće se kod. Služi za povezivanje nove e-mail adrese za oporavak ove licence: dosadašnja adresa prestaje da radi. Nastavite samo ako to želite.",
                    "U redu, prikažite kod", "Otkaži")),
            new Pair("sq", new MailMessage(
                    "Ta lidhni një e-mail tjetër?",
                    "Do të shfaqet një kod. Shërben për të lidhur një adresë të re e-maili për rikuperimin e kësaj licence: adresa e përdorur deri tani nuk do të funksionojë më. Vazhdoni vetëm nëse e dëshironi.",
                    "Në rregull, shfaqni kodin", "Anulo")),
            new Pair("tr", new MailMessage(
                    "Başka bir e-posta bağlansın mı?",
                    "Bir kod görünecek. Bu lisansı kurtarmak için yeni bir e-posta adresi bağlamaya yarar: şimdiye kadar kullanılan adres artık çalışmaz. Yalnızca bunu istiyorsanız devam edin.",
                    "Tamam, kodu göster", "İptal")),
            new Pair("el", new MailMessage(
                    "Σύνδεση άλλου e-mail;",
                    "Θα εμφανιστεί ένας κωδικός. Χρησιμεύει για να συνδέσετε νέα διεύθυνση e-mail για την ανάκτηση αυτής της άδειας: η μέχρι τώρα διεύθυνση παύει να λειτουργεί. Συνεχίστε μόνο αν το θέλετε.",
                    "\u039f\u039a, εμφάνιση κωδικού", "Ακύρωση")),
            new Pair("nl", new MailMessage(
                    "Een ander e-mailadres koppelen?",
                    "Er verschijnt een code. Daarmee koppel je een nieuw e-mailadres om deze licentie te herstellen: het adres dat tot nu toe werd gebruikt, werkt dan niet meer. Ga alleen door als je dat wilt.",
                    "OK, code tonen", "Annuleren"))
    );

    /**
     * Has the longest bodies, because each one sets out what deletion removes and what it keeps.
     * It removes the server data and, on the TV, its code and the accepted information, which will
     * be asked for again. It keeps lists, favourites, settings and the mark that the free trial
     * was used, and it deletes nothing while a licence is in force. These strings only describe
     * that behaviour and enforce none of it. If the deletion rules change, each of the twelve
     * bodies has to be updated by hand, because nothing checks that the translations agree with
     * each other or with the code.
     */
    public static final Object deleteDataDialogs = MapsKt.mapOf(
            new Pair("en", new MailMessage(
                    "Delete my data?",
                    "This deletes the data of this TV from our server, and on this TV its code and the information you accepted (you will be asked again). Your lists, favourites and settings stay on this TV. The mark that the free trial was already used stays: the trial does not start again. If this TV has a licence in force, nothing is deleted.",
                    "OK, delete", "Cancel")),
            new Pair("it", new MailMessage(
                    "Cancellare i miei dati?",
                    "Cancella dal nostro server i dati di questa TV e, su questa TV, il suo codice e l’informativa che hai accettato (ti verrà chiesta di nuovo). Le tue liste, i preferiti e le impostazioni restano su questa TV. Resta la traccia che la prova gratuita è già stata usata: la prova non ricomincia. Se questa TV ha una licenza in vigore, non viene cancellato nulla.",
                    "OK, cancella", "Annulla")),
            new Pair("de", new MailMessage(
                    "Meine Daten löschen?",
                    "Dies löscht die Daten dieses Fernsehers auf unserem Server sowie auf diesem Fernseher seinen Code und die bestätigten Informationen (du wirst erneut gefragt). Deine Listen, Favoriten und Einstellungen bleiben auf diesem Fernseher. Die Markierung, dass die kostenlose Testphase schon genutzt wurde, bleibt: die Testphase beginnt nicht neu. Hat dieser Fernseher eine gültige Lizenz, wird nichts gelöscht.",
                    "OK, löschen", "Abbrechen")),
            new Pair("fr", new MailMessage(
                    "Supprimer mes données ?",
                    "Cela supprime les données de cette TV sur notre serveur et, sur cette TV, son code et les informations que vous avez acceptées (on vous les demandera de nouveau). Vos listes, favoris et réglages restent sur cette TV. La trace indiquant que l’essai gratuit a déjà été utilisé reste : l’essai ne recommence pas. Si cette TV a une licence en cours, rien n’est supprimé.",
                    "OK, supprimer", "Annuler")),
            new Pair("es", new MailMessage(
                    "¿Eliminar mis datos?",
                    "Esto elimina los datos de este TV en nuestro servidor y, en este TV, su código y la información que aceptaste (te la volveremos a pedir). Tus listas, favoritos y ajustes siguen en este TV. Se conserva la marca de que la prueba gratuita ya se usó: la prueba no vuelve a empezar. Si este TV tiene una licencia en vigor, no se elimina nada.",
                    "OK, eliminar", "Cancelar")),
            new Pair("bs", new MailMessage(
                    "Izbrisati moje podatke?",
                    "Ovo briše podatke ovog TV-a na našem serveru, a na ovom TV-u njegov kod i informacije koje ste prihvatili (bit ćete ponovo pitani). Vaše liste, favoriti i postavke ostaju na ovom TV-u. Ostaje oznaka da je besplatni probni period već iskorišten: probni period ne počinje ispočetka. Ako ovaj TV ima licencu na snazi, ništa se ne briše.",
                    "U redu, izbriši", "Otkaži")),
            new Pair("hr", new MailMessage(
                    "Izbrisati moje podatke?",
                    "Ovo briše podatke ovog TV-a na našem poslužitelju, a na ovom TV-u njegov kôd i informacije koje ste prihvatili (bit ćete ponovno pitani). Vaši popisi, favoriti i postavke ostaju na ovom TV-u. Ostaje oznaka da je besplatno probno razdoblje već iskorišteno: probno razdoblje ne počinje ispočetka. Ako ovaj TV ima licenciju na snazi, ništa se ne briše.",
                    "U redu, izbriši", "Odustani")),
            new Pair("sr", new MailMessage(
                    "Izbrisati moje podatke?",
                    "Ovo briše podatke ovog TV-a na našem serveru, a na ovom TV-u njegov kod i informacije koje ste prihvatili (biće ponovo zatraženo). Vaše liste, omiljeni i podešavanja ostaju na ovom TV-u. Ostaje oznaka da je besplatni probni period već iskorišćen: probni period ne počinje iznova. Ako ovaj TV ima licencu na snazi, ništa se ne briše.",
                    "U redu, izbriši", "Otkaži")),
            new Pair("sq", new MailMessage(
                    "Të fshihen të dhënat e mia?",
                    "Kjo fshin të dhënat e këtij TV në serverin tonë dhe, në këtë TV, kodin e tij dhe informacionin që pranuat (do t’ju pyetet sërish). Listat, të preferuarat dhe cilësimet tuaja mbeten në këtë TV. Mbetet shenja se prova falas është përdorur tashmë: prova nuk fillon nga e para. Nëse ky TV ka një licencë në fuqi, nuk fshihet asgjë.",
                    "Në rregull, fshij", "Anulo")),
            new Pair("tr", new MailMessage(
                    "Verilerim silinsin mi?",
                    "Bu işlem bu televizyonun sunucumuzdaki verilerini, bu televizyonda ise kodunu ve kabul ettiğiniz bilgilendirmeyi siler (size yeniden sorulur). Listeleriniz, favorileriniz ve ayarlarınız bu televizyonda kalır. Ücretsiz denemenin kullanıldığı işareti kalır: deneme yeniden başlamaz. Bu televizyonda geçerli bir lisans varsa hiçbir şey silinmez.",
                    "Tamam, sil", "İptal")),
            new Pair("el", new MailMessage(
                    "Διαγραφή των δεδομένων μου;",
                    "Διαγράφονται τα δεδομένα αυτής της τηλεόρασης στον διακομιστή μας και, σε αυτή την τηλεόραση, ο κωδικός της και η ενημέρωση που αποδεχτήκατε (θα ερωτηθείτε ξανά). Οι λίστες, τα αγαπημένα και οι ρυθμίσεις σας παραμένουν σε αυτή την τηλεόραση. Παραμένει η ένδειξη ότι η δωρεάν δοκιμή έχει ήδη χρησιμοποιηθεί: η δοκιμή δεν ξεκινά ξανά. Αν αυτή η τηλεόραση έχει ενεργή άδεια, δεν διαγράφεται τίποτα.",
                    "\u039f\u039a, διαγραφή", "Ακύρωση")),
            new Pair("nl", new MailMessage(
                    "Mijn gegevens verwijderen?",
                    "Dit verwijdert de gegevens van deze tv op onze server en, op deze tv, de code en de informatie die je hebt geaccepteerd (je wordt opnieuw gevraagd). Je lijsten, favorieten en instellingen blijven op deze tv. De markering dat de gratis proefperiode al is gebruikt blijft: de proefperiode begint niet opnieuw. Heeft deze tv een geldige licentie, dan wordt er niets verwijderd.",
                    "OK, verwijderen", "Annuleren"))
    );

    static {
        // Runs once, when the class is initialised. By then moveLicenceDialogs has already been
        // built, because its field comes earlier in the file. Only this table's key set is passed
        // on, so its language list is the one handed over. The other tables stay consistent only
        // because they use the same codes. The cast to Map needs MapsKt.mapOf to return a
        // Map at runtime. Otherwise a ClassCastException is thrown here, and the class fails to
        // initialise with an ExceptionInInitializerError. codeWarnings is still null at this
        // point, so moving this block below that field would change nothing for moveLicenceDialogs
        // but would matter for any code added here that reads codeWarnings.
        CollectionsKt.toSet(((Map) moveLicenceDialogs).keySet());
    }

    /**
     * Unlike the tables above, each entry maps a language to a single string, not to a MailMessage.
     * The text talks about a code that "comes next", so it has to be shown before the code
     * appears, not beside or after it. It uses the same twelve language codes as the dialog
     * tables. This field is declared after the static block, so it is still unset while that block
     * runs.
     */
    public static final Object codeWarnings = MapsKt.mapOf(
            new Pair("en", "Never give the code that comes next to anyone: our support never asks for it."),
            new Pair("it", "Non dare mai a nessuno il codice che comparirà: l’assistenza non lo chiede mai."),
            new Pair("de", "Gib den Code, der gleich erscheint, niemals weiter: unser Support fragt nie danach."),
            new Pair("fr", "Ne donnez jamais le code qui va s’afficher : notre assistance ne le demande jamais."),
            new Pair("es", "No des nunca el código que aparecerá: nuestro soporte nunca lo pide."),
            new Pair("bs", "Nikada nikome ne davajte kod koji će se pojaviti: naša podrška ga nikada ne traži."),
            new Pair("hr", "Nikada nikome ne dajte kod koji će se pojaviti: naša podrška ga nikada ne traži."),
            new Pair("sr", "Nikada nikome ne dajte kod koji će se pojaviti: naša podrška ga nikada ne traži."),
            new Pair("sq", "Mos ia jepni askujt kodin që do të shfaqet: mbështetja jonë nuk e kërkon kurrë."),
            new Pair("tr", "Görünecek kodu asla kimseye vermeyin: destek ekibimiz bunu asla istemez."),
            new Pair("el", "Μην δώσετε ποτέ σε κανέναν τον κωδικό που θα εμφανιστεί: η υποστήριξή μας δεν τον ζητά ποτέ."),
            new Pair("nl", "Geef de code die verschijnt nooit aan iemand: onze support vraagt er nooit naar.")
    );
}
