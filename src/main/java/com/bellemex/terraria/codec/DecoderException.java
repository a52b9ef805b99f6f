package com.bellemex.terraria.codec;

/**
 * Thrown by a Decoder that meets a failure condition while decoding.
 */
public class DecoderException extends Exception
{
}
