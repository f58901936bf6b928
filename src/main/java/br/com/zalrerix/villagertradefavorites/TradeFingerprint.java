package br.com.zalrerix.villagertradefavorites;

/**
 * Turns the parts that define a trade into one key.
 */
public final class TradeFingerprint {
    private TradeFingerprint() {
    }

    /**
     * Returns a deterministic SHA-256 hex key for the trade. Each text part is written as
     * "length:text;", so ("ab", "c") and ("a", "bc") give different keys. The numbers follow,
     * separated by ';', and cannot hold a ';' themselves.
     */
    public static String fromOfferParts(
            String costA,
            String costB,
            String result,
            int maxUses,
            int xp,
            int priceMultiplierBits,
            boolean rewardExperience) {
        StringBuilder text = new StringBuilder();
        appendPart(text, costA);
        appendPart(text, costB);
        appendPart(text, result);
        text.append(maxUses).append(';')
                .append(xp).append(';')
                .append(priceMultiplierBits).append(';')
                .append(rewardExperience);
        return Hashing.sha256Hex(text.toString());
    }

    private static void appendPart(StringBuilder text, String part) {
        // The length tells where the part ends, so separators inside it are read as text.
        text.append(part.length()).append(':').append(part).append(';');
    }
}
