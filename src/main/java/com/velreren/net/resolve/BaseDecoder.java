/*
 * Abstract decoder whose byte-array decode returns null unless overridden; subclasses must supply
 * text decoding through decodeText.
 */
package com.velreren.net.resolve;

import com.velreren.net.Decoder;

public abstract class BaseDecoder<T> implements Decoder<T> {

    @Override
    public T decode(byte[] data, String characSetName) throws Exception {
        return null;
    }

    public abstract T decodeText(String data,String charsetName)throws Exception;

}
