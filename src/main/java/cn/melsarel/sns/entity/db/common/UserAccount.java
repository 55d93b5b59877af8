/*
 * Declares an empty class with no fields or methods.
 */
package cn.melsarel.sns.entity.db.common;

public class UserAccount {

}
