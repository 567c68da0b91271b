package com.dranonor.muslim.font;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArabicTextTest {

    @Test
    public void lettersTakeTheirJoiningFormsAndOtherTextStays() {
        // beh initial, seen medial, meem final; the kasra and sukun between them keep the joins
        assertEquals("\uFE91\u0650\uFEB4\u0652\uFEE2\u0650", ArabicText.shapeText("بِسْمِ"));
        // a letter that joins only backwards ends the join: qaf initial, alef final, lam alone
        assertEquals("\uFED7\uFE8E\uFEDD", ArabicText.shapeText("قال"));
        // lam with alef is one ligature, final after seen; a fatha between them follows it
        assertEquals("\uFEB3\uFEFC\u064E\uFEE1 \uFEFB", ArabicText.shapeText("سلَام لا"));
        // digits, ornate brackets and the right-to-left mark come back unchanged
        assertEquals("\uFEE5 \ufd3f١٢\ufd3e\u200f abc", ArabicText.shapeText("ن \ufd3f١٢\ufd3e\u200f abc"));
    }
}
