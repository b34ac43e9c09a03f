package app.logging;

/**
 * A registration (e.g. a listener on a bus) that a DisposeBag removes again in disposeAll.
 */
public interface Disposable {
}
