{
 "invests": [
  {
   "id": "AL922030",
   "name": "Invest 92L",
   "fullName": "Invest 92L",
   "region": "Atlantic",
   "beginString": "2030-08-01T12:00:00Z",
   "endString": "2030-08-01T18:00:00Z",
   "seq": 92,
   "year": 2030,
   "maxSust": 30,
   "maxGust": 48,
   "minPress": 1009,
   "maxSpeed": 15,
   "maxHWidth": 0,
   "maxTWidth": 0,
   "scale": 0.0,
   "minLat": 13.5,
   "maxLat": 15.2,
   "minLng": -58.6,
   "maxLng": -50.0,
   "advisories": [
    {
     "id": "AL922030-001",
     "name": "Invest 92L",
     "stormID": "AL922030",
     "seq": 1,
     "lat": 13.5,
     "lng": -50.0,
     "dateString": "2030-08-01T12:00:00Z",
     "sust": 25,
     "gust": 42,
     "motion": "W",
     "dir": 270,
     "speed": 15,
     "press": 1010,
     "hWidth": 0,
     "tWidth": 0,
     "cones": [],
     "tracks": [],
     "warnings": []
    },
    {
     "id": "AL922030-002",
     "name": "Invest 92L",
     "stormID": "AL922030",
     "seq": 2,
     "lat": 13.7,
     "lng": -51.5,
     "dateString": "2030-08-01T18:00:00Z",
     "sust": 30,
     "gust": 48,
     "motion": "W",
     "dir": 275,
     "speed": 15,
     "press": 1009,
     "hWidth": 0,
     "tWidth": 0,
     "cones": [
      {
       "advisoryID": "AL922030-002",
       "seq": 0,
       "lat": 13.31,
       "lng": -51.57
      },
      {
       "advisoryID": "AL922030-002",
       "seq": 1,
       "lat": 13.13,
       "lng": -55.25
      },
      {
       "advisoryID": "AL922030-002",
       "seq": 2,
       "lat": 13.26,
       "lng": -59.09
      },
      {
       "advisoryID": "AL922030-002",
       "seq": 3,
       "lat": 17.14,
       "lng": -58.11
      },
      {
       "advisoryID": "AL922030-002",
       "seq": 4,
       "lat": 15.47,
       "lng": -54.75
      },
      {
       "advisoryID": "AL922030-002",
       "seq": 5,
       "lat": 14.09,
       "lng": -51.43
      }
     ],
     "tracks": [
      {
       "id": "AL922030-002-T1",
       "advisoryID": "AL922030-002",
       "seq": 1,
       "lat": 14.3,
       "lng": -55.0,
       "dateString": "2030-08-02T18:00:00Z",
       "sust": 35,
       "gust": 53,
       "motion": "WNW",
       "dir": 290,
       "speed": 12,
       "press": 1007,
       "hWidth": 0,
       "tWidth": 0
      },
      {
       "id": "AL922030-002-T2",
       "advisoryID": "AL922030-002",
       "seq": 2,
       "lat": 15.2,
       "lng": -58.6,
       "dateString": "2030-08-03T18:00:00Z",
       "sust": 40,
       "gust": 59,
       "motion": "WNW",
       "dir": 290,
       "speed": 12,
       "press": 1005,
       "hWidth": 0,
       "tWidth": 60
      }
     ],
     "warnings": []
    }
   ]
  }
 ]
}
