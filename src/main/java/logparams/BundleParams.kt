// Part of the event-log service's stand-in (LogEventManager): the parameters of one entry.
package logparams

import android.os.Bundle

/** The entry's parameters, with the [flags] the caller gives. */
class BundleParams(val flags: Int, val bundle: Bundle)
