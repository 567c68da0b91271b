/*
 * One verse as shown in a list: its number, Arabic text and translation are fixed by the
 * constructor, and only the playing flag changes afterwards.
 */
package com.dranonor.muslim.quran;

public final class Sura {
    /**
     * translation
     */
    private String translation;
    /**
     * ayah number
     */
    private int ayahNumber;

    /**
     * Arabic text
     */
    private String arabic;

    /**
     * whether this ayah is playing
     */
    private boolean playing = false;

    public Sura(final int ayahNumber, final String arabic, final String translation){
         this.ayahNumber = ayahNumber;
         this.arabic = arabic;
         this.translation = translation;
    }
    
    public String getArabic() {
        return arabic;
    }

    public int getAyahNumber(){
        return this.ayahNumber;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getTranslation() {
        return translation;
    }

    /**
     * Marks whether this verse is the one being played; it starts false.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
