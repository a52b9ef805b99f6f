package com.bellemex.terraria.codec;

/**
 * Defines common encoding methods for commons-codec encoder implementations.
 * 
 */
public interface Encoder {

    /**
     * Encodes an object into an Object. The Object returned is typically either a String or byte[] depending on
     * the use case. 
     *
     * @param source An object to encode
     * @return An 'encoded' Object
     * @throws com.bellemex.terraria.codec.EncoderException An encoder exception is thrown if the encoder experiences a failure
     * condition during the encoding process.
     */
    public Object encode(Object source) throws EncoderException;
}
