// Stand-in for the HTTP client library's request priority (not served).
package unnamed;

public enum Priority {
    MEDIUM, HIGH, IMMEDIATE
}
