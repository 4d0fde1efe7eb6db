/*
 * Checks a card number held as a Long by its digit count, its leading digits and the Luhn
 * checksum, all worked on its decimal string.
 */
package com.jalnemex.toyopay.utils

object CardValidator {
    // Card number must have 13-16 digits, a known issuer prefix and a valid Luhn checksum
    fun isValid(number: Long): Boolean {
        val numDigits = getSize(number)
        if (numDigits < 13 || numDigits >= 17) return false
        // Each prefix is compared on as many leading digits as it has, so 37 checks two digits and
        // 4, 5, 6 check one.
        if (!(prefixMatched(number, 4) || prefixMatched(number, 5) || prefixMatched(number,37) ||prefixMatched(number, 6))) return false
        // For 4111111111111111 the doubled places give 8 plus seven 2s, 22, the others eight 1s,
        // 8; 30 % 10 is 0, so it passes.
        return (sumOfDoubleEvenPlace(number) + sumOfOddPlace(number)) % 10 == 0
    }

    private fun sumOfDoubleEvenPlace(number: Long): Int {
        var sum = 0
        val num = "$number"
        // Starts at the second digit from the right and takes every other digit leftward, doubling
        // each, e.g. 7 becomes 14.
        for (i in getSize(number) - 2 downTo 0 step 2) sum += getDigit(("" + num[i]).toInt() * 2)
        return sum
    }

    private fun getDigit(number: Int): Int {
        // Folds a doubled two-digit value into its digit sum, so 14 gives 5; 9 stays 9.
        return if (number >= 9) number / 10 + number % 10 else number
    }

    private fun sumOfOddPlace(number: Long): Int {
        var sum = 0
        val num = "$number"
        for (i in getSize(number) - 1 downTo 0 step 2) sum += ("" + num[i]).toInt()
        return sum
    }

    private fun prefixMatched(number: Long, d: Int): Boolean {
        return getPrefix(number, getSize(d.toLong())) == d.toLong()
    }

    private fun getSize(d: Long): Int {
        return "$d".length
    }

    private fun getPrefix(number: Long, k: Int): Long {
        // A number no longer than k digits is returned whole.
        if (getSize(number) > k) {
            val num = "$number"
            return num.substring(0, k).toLong()
        }
        return number
    }
}
