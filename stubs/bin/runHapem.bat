# Placeholder: TRIM's Hapem run (gov.zenleza.trim.component.Hapem) writes this file anew in the
# HAPEM program directory before each program and starts it. Rewriting keeps this file's
# executable mode, so on Linux the written "cd" and program lines run under /bin/sh.
