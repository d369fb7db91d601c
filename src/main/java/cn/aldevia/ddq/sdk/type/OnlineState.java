/*
 * Maps state text to a constant, ignoring case, so "Online" gives ONLINE; fromState returns null
 * for a null or unknown string.
 */
package cn.aldevia.ddq.sdk.type;

public enum OnlineState {
    ONLINE("online"),
    OFFLINE("offline");

    private final String state;

    OnlineState(String state) {
        this.state = state;
    }

    public static final OnlineState fromState(String state) {
        for (OnlineState os : OnlineState.values()) {
            if (os.state.equalsIgnoreCase(state)) {
                return os;
            }
        }
        return null;
    }
}
