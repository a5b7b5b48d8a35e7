package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The speaker is a device: this
 * keeps the gain and the play state (0 while playing, 1 once stopped) and makes no sound.
 */
public class Sound {
   private final byte[] data;
   private final int type;
   private int gain;
   private int state = 1;

   public Sound(byte[] data, int type) {
      this.data = data;
      this.type = type;
   }

   public void play(int loops) {
      // Stays 0 until stop; Nokia's Sound returns to 1 by itself when the tune ends.
      this.state = 0;
   }

   public void stop() {
      this.state = 1;
   }

   public void setGain(int gain) {
      this.gain = gain;
   }

   public int getState() {
      return this.state;
   }
}
