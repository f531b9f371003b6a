// Stands in for the QQ community SDK (not to be had): the game's SMS billing driver, see SmsJob.
package app.forum;

public class Bootstrap extends SmsJob {
   public Bootstrap(SendCallback callback) {
      super(callback);
   }
}
