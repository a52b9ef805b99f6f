package com.bellemex.terraria.codec;

/**
 * Defines common encoding methods for String encoders.
 * 
 */
public interface StringEncoder extends Encoder {

    /**
     * Encodes a String and returns a String.
     *
     * @param source A String to encode
     * @return A String
     * @throws com.bellemex.terraria.codec.EncoderException thrown if a failure condition is encountered during the encode process.
     */
    public String encode(String source) throws EncoderException;
}
