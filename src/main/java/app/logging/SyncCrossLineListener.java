package app.logging;

/**
 * The rate view a RateController works on (RateButtonView): the controller locks it through the
 * view's lock listener while a rate update is pending and unlocks it when the update has run.
 */
public interface SyncCrossLineListener {
}
