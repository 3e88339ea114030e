package jump.conversion;

/**
 * An experiment request waiting for the experiments to load; ConversionManager holds one until
 * CleanupTask clears it.
 */
public final class ExperimentRequest {
}
