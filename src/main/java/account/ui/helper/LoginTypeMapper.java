/*
 * Maps legacy login type codes 1, 4 and 5 to 22; every other code yields 0.
 */
package account.ui.helper;

public class LoginTypeMapper {

    public static int mapLoginType(int oldLoginType) {

        int type = 0;
        switch (oldLoginType) {

            case 1:
            case 4:
            case 5:
                type = 22;
                break;

            default:
                break;
        }
        return type;
    }
}
