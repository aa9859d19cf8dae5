package logparams

import android.os.Bundle

/** The parameters of one event-log entry, with the [flags] the caller gives. */
class BundleParams(val flags: Int, val bundle: Bundle)
