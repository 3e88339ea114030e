package jump.conversion.experiment;

import java.util.ArrayList;
import java.util.List;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * Both lists start empty rather than null on a new instance.
 */
public final class ExperimentsResponse {

    @a_2
    @c(a = "running")
    private List<Experiment> running = new ArrayList<>();
    @a_2
    @c(a = "finished")
    private List<Experiment> finished = new ArrayList<>();
}
