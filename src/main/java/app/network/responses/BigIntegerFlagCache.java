package app.network.responses;

import com.google.gson.reflect.TypeToken;

import java.math.BigInteger;
import java.util.HashMap;

// Type token per la deserializzazione di una HashMap<BigInteger, Boolean>
public class BigIntegerFlagCache extends TypeToken<HashMap<BigInteger, Boolean>> {

    /**
     * Subclassing records HashMap<BigInteger, Boolean> in the declared superclass, so it stays
     * readable at run time despite erasure.
     */
    public BigIntegerFlagCache() {
        super();
    }
}
