/*
 * Timer callback that slides the owning menu's marquee by 5 px per run, turning at either end, and
 * releases CoreMidlet.midlet.sem after every run.
 */
package unnamed;

import com.drareto.core.CoreMidlet;

import java.util.TimerTask;

public final class ScrollTask extends TimerTask {
   private final ListMenu owner;

   private ScrollTask(ListMenu menu) {
      this.owner = menu;
   }

   /**
    * At scrollBaseX + 10 the text turns left, and when its right end reaches scrollLimit - 10 it
    * turns right; each turn sleeps 200 ms on the timer thread.
    */
   public final void run() {
      switch (this.owner.scrollDirection) {
         case 0:
            this.owner.scrollX = this.owner.scrollX - 5;
            break;
         case 1:
            this.owner.scrollX = this.owner.scrollX + 5;
      }

      if (this.owner.scrollX >= this.owner.scrollBaseX + 10) {
         this.owner.scrollDirection = 0;

         try {
            Thread.sleep(200L);
         } catch (InterruptedException exception) {
            exception.printStackTrace();
         }
      }

      if (this.owner.scrollX + this.owner.scrollTextWidth <= this.owner.scrollLimit - 10) {
         this.owner.scrollDirection = 1;

         try {
            Thread.sleep(200L);
         } catch (InterruptedException exception) {
            exception.printStackTrace();
         }
      }

      CoreMidlet.midlet.sem.release();
   }

   /**
    * The AccessTag argument is ignored.
    */
   public ScrollTask(ListMenu menu, AccessTag tag) {
      this(menu);
   }
}
