// Stand-in for an R8-renamed span style (only passed along here).
package R0

class G_2
