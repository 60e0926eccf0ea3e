/*
 * One step of a Pipeline, turning an input into an output and signalling failure with the checked,
 * message-less TransformException.
 */
package uk.co.quarator.http.pipeline;

public interface Transformer<INPUT, OUTPUT> {

    OUTPUT transform(INPUT input) throws TransformException;

    class TransformException extends Exception {

    }
}
