package com.bellemex.terraria.codec;

/**
 * <p>Defines common decoding methods for byte array decoders.</p>
 *
 */
public interface BinaryDecoder extends Decoder {

    /**
     * <p>Decodes a byte array and returns the results as a byte array.</p>
     *
     * @param source
     *            A byte array which has been encoded with the appropriate encoder
     * @return a byte array that contains decoded content
     * @throws DecoderException
     *             A decoder exception is thrown if a Decoder encounters a failure condition during
     *             the decode process.
     */
    public byte[] decode(byte[] source) throws DecoderException;

}
