{
 "details": [
  {
   "file": "storms/AL032030.js",
   "advisory": "AL032030-003"
  }
 ]
}
