package cipher

object ShiftCipher
{
    /**
     * Moves letters from the first half of the alphabet up by [offset] and letters
     * from the second half down by [offset]; other characters are kept as they are.
     */
    @JvmStatic
    fun shift(key: String, offset: Int): String
    {
        val sb = StringBuilder()

        for (ch in key)
        {
            var newCh = ch
            // With offset 13, 'A' becomes 'N' and 'n' becomes 'a'; larger offsets can move letters
            // outside the alphabet.
            if (newCh in 'A'..'M' || newCh in 'a'..'m')
            {
                // Char plus Int yields a Char, so no conversion is needed.
                newCh += offset
            }
            else if (newCh in 'N'..'Z' || newCh in 'n'..'z')
            {
                newCh -= offset
            }

            sb.append(newCh)
        }

        return sb.toString()
    }
}
