package com.bellemex.terraria.codec;

/**
 * Generic Object form. BinaryDecoder and StringDecoder add typed overloads alongside it.
 */
public interface Decoder {

	
	/**
	 * <p>
	 * Decodes an "encoded" Object and returns a "decoded" Object. Note that the implementation of this
	 * interface will try to cast the Object parameter to the specific type expected by a particular
	 * Decoder implementation. If a {@link ClassCastException} occurs this decode method will
	 * throw a DecoderException.
	 * </p>
	 *
	 * @param source
	 *            the object to decode
	 * @return a 'decoded" object
	 * @throws DecoderException
	 *             a decoder exception can be thrown for any number of reasons. Some good candidates are that
	 *             the parameter passed to this method is null, a param cannot be cast to the appropriate type
	 *             for a specific encoder.
	 */
	public Object decode(Object source) throws DecoderException;

}
