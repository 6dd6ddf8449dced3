package app.network.responses;

import c.b.c.c0.a_2;

import java.math.BigInteger;
import java.util.HashMap;

// Type token per la deserializzazione di una HashMap<BigInteger, Boolean>
public class BigIntegerFlagStore extends a_2<HashMap<BigInteger, Boolean>> {

    /**
     * Subclassing records HashMap<BigInteger, Boolean> in the declared superclass, so it stays
     * readable at run time despite erasure.
     */
    public BigIntegerFlagStore(RequestDispatcher mvpDispatcher) {
        super();
    }
}
