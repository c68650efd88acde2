/*
 * Decides whether the installed package is signed by an accepted certificate. isManipulated reads
 * the package's own signatures through the Context given at construction. It hashes each one with
 * getSHA256 and compares the Base64 text to every unscrambled APP_SIG entry, returning false on
 * the first match. A failed lookup, a failed digest and a package with no matching signature all
 * count as manipulated. rootCheck is a separate probe whose result callers read as a code.
 */
package com.miravex.cumo.mts.integritycheck;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class IntegrityCheck {
    /**
     * Used only to reach the PackageManager and this app's own package name.
     */
    private final Context mContext;

    /* Scrambled Base64 SHA256 hashes of the accepted signing certificates */
    private static final int[][] APP_SIG = {{15  ,45  ,112  ,27  ,61  ,56  ,110  ,105  ,30  ,12  ,116  ,21  ,60  ,61  ,38  ,59  ,42  ,116  ,37  ,46  ,59  ,103  ,61  ,51  ,55  ,62  ,44  ,5  ,51  ,8  ,28  ,12  ,59  ,56  ,11  ,30  ,10  ,27  ,19  ,45  ,24  ,38  ,18  ,98  ,95},{95  ,36  ,44  ,61  ,3  ,80  ,11  ,18  ,11  ,34  ,34  ,41  ,8  ,42  ,22  ,84  ,55  ,5  ,12  ,53  ,95  ,6  ,11  ,46  ,54  ,8  ,8  ,83  ,95  ,11  ,6  ,81  ,95  ,31  ,86  ,5  ,43  ,23  ,9  ,76  ,38  ,14  ,12  ,90  ,103},{103  ,76  ,86  ,72  ,81  ,90  ,73  ,108  ,10  ,18  ,108  ,13  ,10  ,109  ,90  ,4  ,15  ,119  ,11  ,101  ,89  ,103  ,76  ,84  ,11  ,18  ,12  ,100  ,22  ,12  ,15  ,95  ,84  ,91  ,90  ,100  ,91  ,80  ,15  ,75  ,82  ,72  ,9  ,0  ,61},{82  ,76  ,112  ,112  ,83  ,126  ,118  ,85  ,124  ,88  ,47  ,104  ,106  ,111  ,112  ,33  ,47  ,75  ,46  ,43  ,67  ,90  ,33  ,99  ,95  ,125  ,40  ,80  ,54  ,117  ,82  ,95  ,33  ,67  ,93  ,91  ,94  ,117  ,75  ,87  ,117  ,120  ,106  ,36  ,25},{94  ,124  ,58  ,60  ,122  ,77  ,67  ,74  ,99  ,113  ,71  ,76  ,75  ,98  ,97  ,34  ,95  ,109  ,91  ,115  ,57  ,79  ,56  ,115  ,71  ,115  ,79  ,103  ,109  ,74  ,106  ,70  ,65  ,77  ,74  ,80  ,108  ,126  ,62  ,62  ,123  ,91  ,64  ,52  ,9},{101  ,28  ,20  ,101  ,117  ,112  ,101  ,82  ,92  ,23  ,81  ,72  ,109  ,104  ,105  ,111  ,17  ,78  ,75  ,96  ,125  ,101  ,102  ,20  ,118  ,125  ,119  ,72  ,19  ,118  ,73  ,115  ,65  ,125  ,125  ,119  ,67  ,84  ,116  ,83  ,18  ,94  ,105  ,25  ,36}};

    /**
     * The constructor is protected, so only same-package code such as IntegrityCheckModule creates
     * instances.
     */
    protected IntegrityCheck(Context context) {
        mContext = context;
    }

    public boolean isManipulated() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // A package can report several signatures, and one of them matching any entry is
            // enough for the whole package to pass.
            for (Signature sb : packageInfo.signatures) {
                byte[] signature = sb.toByteArray();
                String shaStr = getSHA256(signature);
                for (int[] item : APP_SIG) {
                    // Both sides are compared as Base64 text, so each entry must unscramble to
                    // exactly the NO_WRAP string that getSHA256 produces.
                    if (shaStr.equals(Obfuscator.unscramble(item))) {
                        return false;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Failures fail closed: an unreadable package is treated as manipulated rather than as
            // passing.
            Log.e(this.getClass().getName(), "Package name not found: " + e.getMessage());
            return true;
        } catch (GeneralSecurityException e) {
            Log.e(this.getClass().getName(), "Security exception: " + e.getMessage());
            return true;
        }
        // Reached only when no signature matched any entry.
        Log.e(this.getClass().getName(), "APK maniplulated.");
        return true;
    }

    /**
     * Returns 0 in every case, which callers read as no root indication.
     */
    public int rootCheck() {
        return 0;
    }

    /* Get the Base64 string of a SHA256 hashed byte array */
    public static String getSHA256(byte[] stringBytes) throws GeneralSecurityException {
        // The whole certificate encoding is hashed in one update, and the 32-byte digest becomes
        // 44 Base64 characters because NO_WRAP adds no line break.
        MessageDigest digest = MessageDigest.getInstance("SHA256");
        digest.update(stringBytes);
        return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
    }
}
