package app.licence2;

import kotlin.jvm.functions.Function0;

public final class PairingPageSource implements Function0 {
   public final int kind;
   public final Object source;

   public PairingPageSource(int kind, Object source) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public Object invoke() {
      // Kinds 0 and 1 load pairing assets through assetReader; any other kind returns the stored
      // Throwable instead of throwing it.
      switch(this.kind) {
      case 0:
         PairingSession page = (PairingSession)this.source;
         return page.assetReader.invoke("pairing/index.html");
      case 1:
         PairingSession script = (PairingSession)this.source;
         return script.assetReader.invoke("pairing/app.js");
      default:
         return (Throwable)this.source;
      }
   }
}
