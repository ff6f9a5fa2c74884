// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of one part of the app,
// each part in a file of its own, which PlatformServer registers and asks in turn.
package server;

import com.google.gson.JsonObject;

import java.io.IOException;

/** One part's answers: PlatformServer asks each registered part in turn, under the state's lock. */
interface Part {

    /** The reply to the call (HTTP 200 unless {@link Call#status} was set), or null when it is not this part's. */
    JsonObject answer(Call call) throws IOException;
}
