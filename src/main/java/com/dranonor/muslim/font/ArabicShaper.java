package com.dranonor.muslim.font;

/**
 * Turns the Arabic letters of one word into their contextual presentation forms (isolated, final,
 * initial, medial) and joins lam with alef into one ligature. The text keeps its logical order;
 * marks between letters do not break a join, and other characters come back unchanged.
 */
final class ArabicShaper {

    /**
     * One row per letter: the letter, then its isolated and final forms, then for letters that
     * also join the following letter their initial and medial forms.
     */
    static final char[][] charForms = {
            {'\u0621', '\uFE80'},
            {'\u0622', '\uFE81', '\uFE82'},
            {'\u0623', '\uFE83', '\uFE84'},
            {'\u0624', '\uFE85', '\uFE86'},
            {'\u0625', '\uFE87', '\uFE88'},
            {'\u0626', '\uFE89', '\uFE8A', '\uFE8B', '\uFE8C'},
            {'\u0627', '\uFE8D', '\uFE8E'},
            {'\u0628', '\uFE8F', '\uFE90', '\uFE91', '\uFE92'},
            {'\u0629', '\uFE93', '\uFE94'},
            {'\u062A', '\uFE95', '\uFE96', '\uFE97', '\uFE98'},
            {'\u062B', '\uFE99', '\uFE9A', '\uFE9B', '\uFE9C'},
            {'\u062C', '\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0'},
            {'\u062D', '\uFEA1', '\uFEA2', '\uFEA3', '\uFEA4'},
            {'\u062E', '\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8'},
            {'\u062F', '\uFEA9', '\uFEAA'},
            {'\u0630', '\uFEAB', '\uFEAC'},
            {'\u0631', '\uFEAD', '\uFEAE'},
            {'\u0632', '\uFEAF', '\uFEB0'},
            {'\u0633', '\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4'},
            {'\u0634', '\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8'},
            {'\u0635', '\uFEB9', '\uFEBA', '\uFEBB', '\uFEBC'},
            {'\u0636', '\uFEBD', '\uFEBE', '\uFEBF', '\uFEC0'},
            {'\u0637', '\uFEC1', '\uFEC2', '\uFEC3', '\uFEC4'},
            {'\u0638', '\uFEC5', '\uFEC6', '\uFEC7', '\uFEC8'},
            {'\u0639', '\uFEC9', '\uFECA', '\uFECB', '\uFECC'},
            {'\u063A', '\uFECD', '\uFECE', '\uFECF', '\uFED0'},
            {'\u0640', '\u0640', '\u0640', '\u0640', '\u0640'},
            {'\u0641', '\uFED1', '\uFED2', '\uFED3', '\uFED4'},
            {'\u0642', '\uFED5', '\uFED6', '\uFED7', '\uFED8'},
            {'\u0643', '\uFED9', '\uFEDA', '\uFEDB', '\uFEDC'},
            {'\u0644', '\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0'},
            {'\u0645', '\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4'},
            {'\u0646', '\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8'},
            {'\u0647', '\uFEE9', '\uFEEA', '\uFEEB', '\uFEEC'},
            {'\u0648', '\uFEED', '\uFEEE'},
            {'\u0649', '\uFEEF', '\uFEF0', '\uFBE8', '\uFBE9'},
            {'\u064A', '\uFEF1', '\uFEF2', '\uFEF3', '\uFEF4'},
            {'\u0671', '\uFB50', '\uFB51'}};

    /** Lam followed by one of these alefs becomes the ligature beside it (isolated, final). */
    private static final char[][] lamAlef = {
            {'\u0622', '\uFEF5', '\uFEF6'},
            {'\u0623', '\uFEF7', '\uFEF8'},
            {'\u0625', '\uFEF9', '\uFEFA'},
            {'\u0627', '\uFEFB', '\uFEFC'}};

    /**
     * The other characters that count as Arabic: harakat, superscript alef, Quranic marks and the
     * small letters. None of them joins, and a join passes over them.
     */
    static final char[] arabicChars;

    static {
        StringBuilder marks = new StringBuilder();
        for (char c = '\u0610'; c <= '\u061A'; c++) {
            marks.append(c);
        }
        for (char c = '\u064B'; c <= '\u065F'; c++) {
            marks.append(c);
        }
        marks.append('\u0670');
        for (char c = '\u06D6'; c <= '\u06ED'; c++) {
            marks.append(c);
        }
        arabicChars = marks.toString().toCharArray();
    }

    private final String word;

    ArabicShaper(String word) {
        this.word = word;
    }

    String shape() {
        StringBuilder out = new StringBuilder(word.length());
        for (int i = 0; i < word.length(); i++) {
            char[] forms = forms(word.charAt(i));
            if (forms == null) {
                out.append(word.charAt(i));
                continue;
            }
            int prev = nearestLetter(i, -1);
            boolean joinsPrevious = forms.length > 2 && prev >= 0 && forms(word.charAt(prev)).length > 3;
            int next = nearestLetter(i, 1);
            if (forms[0] == '\u0644' && next >= 0) {
                char[] ligature = row(lamAlef, word.charAt(next));
                if (ligature != null) {
                    out.append(joinsPrevious ? ligature[2] : ligature[1]);
                    out.append(word, i + 1, next);
                    i = next;
                    continue;
                }
            }
            boolean joinsNext = forms.length > 3 && next >= 0 && forms(word.charAt(next)).length > 2;
            if (joinsPrevious && joinsNext) {
                out.append(forms[4]);
            } else if (joinsPrevious) {
                out.append(forms[2]);
            } else if (joinsNext) {
                out.append(forms[3]);
            } else {
                out.append(forms[1]);
            }
        }
        return out.toString();
    }

    /**
     * The nearest letter from index on in the direction step (-1 back, 1 on), passing over marks;
     * -1 when another character or the end of the word comes first.
     */
    private int nearestLetter(int index, int step) {
        for (int i = index + step; i >= 0 && i < word.length(); i += step) {
            char c = word.charAt(i);
            if (forms(c) != null) {
                return i;
            }
            if (!isMark(c)) {
                return -1;
            }
        }
        return -1;
    }

    private static char[] forms(char c) {
        return row(charForms, c);
    }

    private static char[] row(char[][] table, char c) {
        for (char[] row : table) {
            if (row[0] == c) {
                return row;
            }
        }
        return null;
    }

    private static boolean isMark(char c) {
        for (char mark : arabicChars) {
            if (mark == c) {
                return true;
            }
        }
        return false;
    }
}
