/*
 * Chains transformers so raw response bytes pass through each one in list order, each output
 * becoming the next input; an empty list returns the byte array itself.
 */
package uk.co.quarator.http.pipeline;

import java.util.List;

public class Pipeline<OUTPUT> {

    public final List<Transformer<?, ?>> transformers;

    public Pipeline(List<Transformer<?, ?>> transformers) {
        this.transformers = transformers;
    }

    public OUTPUT transform(byte[] data) throws Transformer.TransformException {
        Object result = data;
        for (Transformer<?, ?> t : transformers) {
            // The casts are unchecked, so a wrong input type fails with ClassCastException inside
            // a transformer, and a wrong final type only fails where the caller uses the result.
            result = ((Transformer<Object, ?>) t).transform(result);
        }
        return (OUTPUT) result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Pipeline<?> pipeline = (Pipeline<?>) o;

        return transformers != null ? transformers.equals(pipeline.transformers) : pipeline.transformers == null;
    }

    @Override
    public int hashCode() {
        return transformers != null ? transformers.hashCode() : 0;
    }
}
