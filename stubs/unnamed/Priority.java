// Stand-in for the HTTP client library's request priority (not served).
package unnamed;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
