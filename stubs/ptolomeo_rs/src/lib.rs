// Stand-in for the native ptolomeo_rs library: see README.md.
