// Stand-in for the welrirex audience SDK's per-app score sheet (com.welrirex.audience.model, not
// served by any registry; the rest of the model package is the first commit's own copy).
// ProfileData only holds a list of these, so it has no members.
package com.welrirex.audience.model;

public class ScoreSheet {
}
