/* Stand-in for the Obfuscator that unscrambles APP_SIG: no decoder is written here, so it hands back
 * the stored values unchanged, each int as one char, and no certificate matches. */
package com.miravex.cumo.mts.integritycheck;

final class Obfuscator {
    static String unscramble(int[] scrambled) {
        return new String(scrambled, 0, scrambled.length);
    }
}
