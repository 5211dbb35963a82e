package gov.zenleza.mims.module;

/**
 * Implemented by custom module editors that keep their settings in a StateObject.
 */
public interface IsCustomModuleGUI {
    /** Get the implementation specific state object */
    public StateObject getStateObject();

    public void setStateObject(StateObject state);
}
