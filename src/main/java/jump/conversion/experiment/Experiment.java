package jump.conversion.experiment;

import java.util.ArrayList;
import java.util.List;

import jump.c.a.a.a_2;
import jump.c.a.a.c;

/**
 * Lists start empty, so a new instance never holds null lists; name and variant start null.
 */
public class Experiment {

    @a_2
    @c(a = "name")
    public String name;

    @a_2
    @c(a = "variant")
    public Variant variant;

    @a_2
    @c(a = "variables")
    private List<Object> variables = new ArrayList<>();
    @a_2
    @c(a = "goals")
    private List<Object> goals = new ArrayList<>();
}
