// Stands in for the QQ community SDK (not to be had): the signed-in user, a local player.
package app.forum;

public class UserInfo {
   // 1 would ask for getOppUserInfoRemote before an upload; the local user is always current
   public int status = 0;
   public String nickname;

   UserInfo(String nickname) {
      this.nickname = nickname;
   }
}
