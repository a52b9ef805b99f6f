package com.bellemex.terraria.codec;

/**
 * Thrown by an Encoder that meets a failure condition while encoding.
 */
public class EncoderException extends Exception
{
}
