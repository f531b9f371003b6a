// Stands in for the QQ community SDK (not to be had): the account part, a local user named by the "ForumNick" property.
package app.forum;

public class Account {
   private UserInfo user;

   Account(String nickname) {
      this.user = new UserInfo(nickname == null ? "玩家" : nickname);
   }

   public UserInfo getUserInfo() {
      return this.user;
   }

   public void getOppUserInfoRemote(ForumClient client) {
   }
}
